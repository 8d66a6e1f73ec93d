/*
 * Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK). Only the members this app
 * calls; no network, no vendor code.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	/** A platform by its NAME (QQ.NAME, Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME). */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
