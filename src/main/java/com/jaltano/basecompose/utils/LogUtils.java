/*
 * Logs verbose messages under tag "KYLIN", prefixed with the bracketed class name.
 */
package com.jaltano.basecompose.utils;

import android.util.Log;

public class LogUtils {
    public static void v(String clsName, String msg) {
        Log.v("KYLIN", "[" + clsName + "] " +msg);
    }
}
