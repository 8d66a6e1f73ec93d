/*
 * Stand-in for ShareSDK's WeChat Moments platform
 * (cn.sharesdk.wechat.moments.WechatMoments): its NAME and ShareParams.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
