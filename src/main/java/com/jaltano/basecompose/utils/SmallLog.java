/*
 * Wraps android.util.Log under tag BN_SMALL, adding a bracketed class-name prefix. The level-based
 * show logs only in debug builds.
 */
package com.jaltano.basecompose.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jaltano.basecompose.BuildConfig;

public class SmallLog {

    public static final String LogTag = "BN_SMALL";

    private static void showLog(String msg) {
        Log.v(LogTag, msg);
    }

    public static void show(String clsName, String msg) {
        showLog("[" + clsName + "] " +msg);
    }

    public static void showText(String clsName, String msg) {
        Log.d(LogTag, "[" + clsName + "] " +msg);
    }

    /**
     * Debug builds use threshold 1, so only levels below 1 are logged, for example 0 or -1, and
     * level 1 is dropped. Release builds have an empty threshold and log nothing.
     */
    public static void show(int level, String clsName, String msg) {
        try {
            String loglevel = BuildConfig.DEBUG ? "1" : "";
            if (!TextUtils.isEmpty(loglevel)) {
                int threshold = Integer.parseInt(loglevel);
                if (level < threshold) {
                    show(clsName, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
