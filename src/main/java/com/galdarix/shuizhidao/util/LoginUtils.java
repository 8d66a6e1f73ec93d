package com.galdarix.shuizhidao.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.uhome.uAnalytics.util.DeviceIdUtil;
import com.galdarix.uhome.uAnalytics.util.PackageUtil;

import java.util.UUID;

/**
 * 登录请求用到的设备信息和账号校验
 */
public class LoginUtils {

	public static String getAppVersion(Context context) {
		return PackageUtil.getVersionName(context, null);
	}

	/** The device IMEI, "" when it can't be read. */
	public static String getIMEICode(Context context) {
		String imei = DeviceIdUtil.getImei(context);
		return imei == null ? "" : imei;
	}

	/** The Wi-Fi MAC address, "" when there is none. */
	public static String getMACCode(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getMacAddress() {
		return getMACCode(MyApplication.instance());
	}

	/**
	 * The token sent as the accessToken header: the user's token, "" before login.
	 */
	public static String getAccessToken() {
		return DataManager.getInstance().getToken();
	}

	/** A new id for each account request. */
	public static String getSequenceId() {
		return UUID.randomUUID().toString();
	}

	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 11 digits starting with 1 and then 3 to 9. */
	public static boolean isMobileNO(String str) {
		return str.matches("1[3-9]\\d{9}");
	}
}
