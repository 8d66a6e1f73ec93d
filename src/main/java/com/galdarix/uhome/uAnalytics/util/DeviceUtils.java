/*
 * Reports the device model and brand straight from Build, and the SIM operator code from
 * TelephonyManager with a fixed fallback string.
 */
package com.galdarix.uhome.uAnalytics.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * SIM卡运营商（MCC+MNC），取不到时返回"unknow"
     */
    public static String getSimOperator(Context context) {
        // Any exception from the service lookup or the read is logged and answered with the
        // fallback.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            // An empty operator string also falls through to the fallback.
            if (!TextUtils.isEmpty(operator)) {
                return operator;
            }
        } catch (Exception e) {
            SystemUtil.logError("DeviceUtils", "Read SIM operator failed", e);
        }
        return "unknow";
    }
}
