/*
 * Reads application-level manifest meta-data through the package manager; a value of any type,
 * such as a number or boolean, comes back as its String.valueOf text.
 */
package com.galdarix.uhome.uAnalytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppMetaData {

    /**
     * 读取AndroidManifest中application的meta-data，没有时返回""
     */
    public static String getMetaData(Context context, String key) {
        try {
            // Without the GET_META_DATA flag the returned info carries no metaData bundle, so
            // every key would miss.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            SystemUtil.logError("AppMetaData", "Read meta-data failed", e);
        }
        return "";
    }
}
