/*
 * Small helpers used across the SDK: permission checks, network availability and type, OS version,
 * per-app stored settings, timestamps and logging. Four getters read one preferences file named
 * with the prefix "ums_agent_online_setting_" plus the package name, each with its own default.
 * logDebug writes only when Config.DEBUG is set, while logError always writes.
 */
package com.galdarix.uhome.uAnalytics.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galdarix.uhome.uAnalytics.data.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empty string when no version has been stored.
     */
    public static String getUsdkVersion(Context ctx) {
        return ctx.getSharedPreferences("ums_agent_online_setting_" + ctx.getPackageName(), Context.MODE_PRIVATE)
                .getString("usdkVer", "");
    }

    /**
     * Defaults to true when the key is unset.
     */
    public static Boolean isAutoLocationEnabled(Context ctx) {

        return ctx.getSharedPreferences("ums_agent_online_setting_" + ctx.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("autoLocation", true);
    }


    /**
     * True only when the INTERNET permission is granted and an active network exists that reports
     * isAvailable; isConnected is not checked here. Failure messages are logged only in debug
     * builds.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (hasPermission(context, Manifest.permission.INTERNET)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            } else {
                if(Config.DEBUG)
                logErrorMessage("error", "Network error");
                return false;
            }

        } else {
            if(Config.DEBUG)

            logErrorMessage(" lost  permission", "lost----> " + Manifest.permission.INTERNET);
            return false;
        }
    }


    public static String getCurrentTime() {
        Date now = new Date();
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // The output has millisecond precision in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return dateFormat.format(now);
    }

    /**
     * Returns the text before the first '@' in the context's toString. For the default form
     * "ClassName@1a2b" this is the class name; the string must contain '@'.
     */
    public static String getContextHash(Context context) {
        String str = context.toString();
        String index = "@";
        String contextHash = str.substring(0, str.indexOf(index));
        return contextHash;
    }

    /**
     * Returns Build.VERSION.RELEASE only when READ_PHONE_STATE is granted, otherwise null.
     */
    public static String getOsVersion(Context context) {
        String OsVersion = null;

        if (hasPhoneStatePermission(context)) {
             OsVersion = Build.VERSION.RELEASE;
            if(Config.DEBUG)
            logDebug("android_osVersion", "OsVerson" + OsVersion);
        } else {
            if(Config.DEBUG)
            logErrorMessage("android_osVersion", "OsVerson get failed");
        }

        return OsVersion;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Defaults to 1 when no policy is stored.
     */
    public static int getReportPolicy(Context context) {
        return context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE)
                .getInt("ums_local_report_policy", 1);
    }


    /**
     * Defaults to true when the key is unset.
     */
    public static Boolean isExceptionReportEnabled(Context ctx) {
        return ctx.getSharedPreferences("ums_agent_online_setting_" + ctx.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("ums_local_set_exception", true);
    }

    /**
     * Returns "WIFI" for a connected Wi-Fi network and a mobile type label for other connected
     * networks. It returns "UNKNOWN" when nothing is connected or the telephony type matches none
     * of the listed constants. The telephony type is read first, so it is fetched even when the
     * result is WIFI.
     */
    public static String getNetworkTypeName(Context context) {

        String net = "UNKNOWN";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = telephonyManager.getNetworkType();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                return "WIFI";
            else{
            // The constants are distinct, so at most one of these checks changes net.
            if (type == TelephonyManager.NETWORK_TYPE_CDMA)
                net = "CDMA";
            if (type == TelephonyManager.NETWORK_TYPE_EDGE)
                net = "EDGE";
            if (type == TelephonyManager.NETWORK_TYPE_EVDO_0)
                net = "EVDO_0";
            if (type == TelephonyManager.NETWORK_TYPE_EVDO_A)
                net = "EVDO_A";
            if (type == TelephonyManager.NETWORK_TYPE_GPRS)
                net = "GPRS";
            if (type == TelephonyManager.NETWORK_TYPE_HSDPA)
                net = "HSDPA";
            if (type == TelephonyManager.NETWORK_TYPE_HSPA)
                net = "HSPA";
            if (type == TelephonyManager.NETWORK_TYPE_HSUPA)
                net = "HSUPA";
            if (type == TelephonyManager.NETWORK_TYPE_UMTS)
                net = "UMTS";
            if (type == TelephonyManager.NETWORK_TYPE_1xRTT)
                net = "1xRTT";
            if (type == TelephonyManager.NETWORK_TYPE_IDEN)
                net = "iDen";
            if (type == TelephonyManager.NETWORK_TYPE_EVDO_B)
                net = "EVDO_B";
            if (type == TelephonyManager.NETWORK_TYPE_LTE)
                net = "LTE";
            if (type == TelephonyManager.NETWORK_TYPE_EHRPD)
                net = "eHRPD";
            if (type == TelephonyManager.NETWORK_TYPE_HSPAP)
                net = "HSPA+";
            }
        }

        return net;
    }

    public static void logDebug(String action, String result) {
        if (Config.DEBUG) {
            Log.d("[uAnalytics 2.1.01_2016011316]", action + " : " + result);
        }
    }

    /**
     * Always written, with no exception attached.
     */
    public static void logErrorMessage(String tag, String error) {
        logError(tag, error, null);
    }

    public static void logError(String tag, String error, Throwable e) {
        if (e == null) {
            Log.e("[uAnalytics 2.1.01_2016011316]", tag + " : " + error);
        } else {
            Log.e("[uAnalytics 2.1.01_2016011316]", tag + " : " + error, e);
        }
    }

    /**
     * Closing the PrintWriter flushes the trace into the buffer before it is read. Closing a
     * ByteArrayOutputStream has no effect, so its IOException is ignored. The bytes are decoded
     * with the platform default charset.
     */
    public static String stackTraceToString(Throwable e) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(bo);
        e.printStackTrace(pw);
        pw.close();
        try {
            bo.close();
        } catch (IOException e3) {
        }
        return bo.toString();
    }

}
