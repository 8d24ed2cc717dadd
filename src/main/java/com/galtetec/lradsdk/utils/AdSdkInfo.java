/*
 * Reads a value from the application's manifest meta-data by key, returning it as a string or ""
 * when it cannot be found.
 */
package com.galtetec.lradsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 读取广告 SDK 的 manifest meta-data.
 */
public class AdSdkInfo {
    private static final String TAG = "AdSdkInfo";

    //从manifest中读取metaData值, 不存在时返回""
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key falls through to ""; a non-string value such as an
            // integer is turned into its text form by String.valueOf.
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package lookup failing is only logged, and the caller still gets "".
            Log.e(TAG, "getMetaData error: " + e.getMessage());
        }
        return "";
    }
}
