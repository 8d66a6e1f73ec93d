/*
 * Reads the version name and version code of a package through PackageManager. When no package is
 * given it falls back to the calling app's own package. It returns defaults when the context is
 * null or the package is not found.
 */
package com.galdarix.uhome.uAnalytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtil {
    private static String packageKey = "package";

    public static String getVersionName(Context context, String pkg) {
        // Returned as is when the context is null or the package lookup throws
        // NameNotFoundException.
        String versionName = "0.0.0";
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                // Only a null pkg falls back to the own package here; getVersionCode also treats
                // an empty string that way.
                String pkgName = pkg == null ? context.getPackageName() : pkg;
                PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return versionName;
    }

    public static int getVersionCode(Context context, String pkg) {
        // 0 is returned when the context is null or the package is not found.
        int versionCode = 0;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                String pkgName = TextUtils.isEmpty(pkg) ? context.getPackageName() : pkg;
                PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return versionCode;
    }

}
