/*
 * Logs info, warning and error lines, under LR_SMALL unless a tag is given.
 */
package com.galtetec.lrsmallsdk.utils;

import android.util.Log;

/**
 * android.util.Log 的简单封装, 默认 tag 为 LR_SMALL.
 */
public class LogUtil {
    private static final String TAG = "LR_SMALL";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
