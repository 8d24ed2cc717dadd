/*
 * Sends verbose log lines under the "Network" tag, prefixed with the bracketed class name.
 */
package com.jaltano.basecompose.network;

import android.util.Log;

public class NetworkLog {

    public static void v(String clsName, String msg) {
        Log.v("Network", "[" + clsName + "] " + msg);
    }
}
