/*
 * Caches this app's ApplicationInfo, with manifest meta-data, and its PackageInfo in static
 * fields. Read methods depend on init having run: before that, getApplicationInfo returns null,
 * getVersionName returns "", and get returns its default value.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ManifestUtils {

    private static ApplicationInfo applicationInfo;
    private static PackageInfo packageInfo;

    /**
     * 初始化参数
     *
     * @param context Context静态
     */
    public static void init(Context context) {
        Log.v("base", "[ManifestUtils] init manifest");
        try {
            // Loads each field only once; later init calls keep the cached values even with
            // another Context.
            if (applicationInfo == null) {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            if (packageInfo == null) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
        } catch (Exception e) {
            Log.e("base", "[ManifestUtils] init manifest error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static String getVersionName() {
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    public static String get(String key) {
        return get(key, "");
    }

    /**
     * When applicationInfo or its metaData is null, the resulting exception is caught and
     * defaultValue is returned. Non-string meta-data values come back through String.valueOf.
     */
    public static String get(String key, String defaultValue) {
        try {
            return getApplicationInfo().metaData.get(key) == null ? defaultValue : String.valueOf(getApplicationInfo().metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
