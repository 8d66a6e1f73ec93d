/*
 * Holds the server URLs as static strings, each the base address plus a service prefix (/sso, /api
 * or /page) and a path, plus one mutable flag. Every URL is fixed when the class loads. The system
 * property must therefore be set before any URL is first used; setting it later changes nothing.
 */
package com.galdarix.shuizhidao.util;

/**
 * Server addresses. Every URL is built from HTTP, the server's base address (scheme and host,
 * no trailing slash), which is read from the setting "shuizhidao.server".
 */
public final class Constants {

	/**
	 * Read from the system properties, with a local fallback when the property is absent. The
	 * prefixes join with "/", so a base ending in a slash would put "//" into every URL.
	 */
	public static final String HTTP = System.getProperty("shuizhidao.server", "http://127.0.0.1:8080");
	/** Account service: login, register, SMS codes. */
	private static final String SSO = HTTP + "/sso";
	/** Content service: everything else. */
	private static final String API = HTTP + "/api";
	/** Web pages shown in TopicDetailsActivity. */
	private static final String PAGE = HTTP + "/page";

	/** Raised after the push switch has been saved on the server. */
	public static boolean usersetrefresh = false;

	/**
	 * Account calls use the SSO prefix, so USER_LOGIN is the base followed by "/sso/login".
	 */
	public static final String USER_LOGIN = SSO + "/login";
	public static final String USER_REGISTER = SSO + "/register";
	public static final String GET_SMS = SSO + "/sms/send";
	/** Followed by the code and "/verify". */
	public static final String CHECK_SMS = SSO + "/sms/";

	/**
	 * LoginActivity appends "?token=" and the token to this one for the profile fetch.
	 */
	public static final String GET_USER_INFO = API + "/user/info";
	public static final String GET_OTHER_INFO = API + "/user/other";
	public static final String USER_INFO = API + "/message/list";
	/**
	 * LoginActivity.UserSignPost posts the token here as a form field and only logs the reply.
	 */
	public static final String USER_SIGN = API + "/score/sign";
	/**
	 * HttpProtoHelper.updateUserInfo posts its map here synchronously as a UTF-8 form.
	 */
	public static final String PUSH_SWITCH = API + "/user/push";
	/**
	 * The reply's data.versionName is compared part by part with the installed version.
	 */
	public static final String VERSION_CHECK = API + "/app/version";
	public static final String APP_FEEDBACKS = API + "/feedback";
	public static final String CAROUSEL_LIST = API + "/carousel/list";
	public static final String GROUP_LIST = API + "/group/list";
	public static final String GROUP_INFO = API + "/group/info";
	public static final String GROUP_TOPIC = API + "/group/topics";
	public static final String CREATE_GROUP = API + "/group/create";
	public static final String THEME_LIST = API + "/topic/hot";
	public static final String CREATE_TOPIC = API + "/topic/create";
	public static final String ATTENTION_LIST = API + "/follow";
	public static final String CANCEL_FOLLOW = API + "/follow/cancel";
	public static final String FANS_LIST = API + "/fans";
	public static final String KNOWLEDGE_TAB = API + "/knowledge/categories";
	public static final String KNOELEDGE_LIST = API + "/knowledge/list";
	public static final String WATER_MAP = API + "/water/map";
	public static final String SOLUTION_INFO = API + "/solution/list";
	public static final String RECOMMEND = API + "/product/list";
	public static final String APP_RELEASE = API + "/my/topics";
	public static final String APP_COMMENT = API + "/my/replies";
	public static final String SCORE_RECORDS = API + "/score/records";
	public static final String SHARE_POINT = API + "/score/share";
	public static final String SHARE_RECORDS = API + "/invite/codes";
	public static final String SHARE_RECORDS_VALI = API + "/invite/check";
	public static final String SHARE_RECORDS_POST = API + "/invite/record";
	public static final String USER_PHOTO = API + "/photo/list";
	public static final String DELETE_USER_PHOTO = API + "/photo/delete";
	/**
	 * These upload URLs are handed to HttpProtoHelper.uploadFile, which expects the token to be in
	 * the URL already.
	 */
	public static final String BACKGROUND_IMAGE = API + "/upload/background";
	public static final String GROUP_IMAGE = API + "/upload/icon";
	public static final String TOPIC_IMAGE = API + "/upload/topic";
	public static final String USER_PHOTO_UP = API + "/upload/photo";

	/** Page prefixes, followed by the item's id and ".html". */
	public static final String THEME_INFO = PAGE + "/topic/";
	public static final String OTHER_INFO = PAGE + "/user/";
	public static final String KNOWLEDGE_INFO = PAGE + "/knowledge/";
	public static final String SOLUTION_WEB = PAGE + "/solution/";
	public static final String RECOMMEND_INFO = PAGE + "/product/";
	public static final String MAP_INFO = PAGE + "/map";
	public static final String HAIER_SHOP = PAGE + "/shop";
	/**
	 * Unlike the prefixes above, this one already holds a query string, so extra parameters must
	 * be joined with "&".
	 */
	public static final String DIY_SHOP = PAGE + "/diyshop?from=app";
}
