/*
 * Stand-in for ShareSDK's Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo): its NAME.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
