/*
 * Tells whether the device has a connected active network by asking ConnectivityManager. A null
 * context, a missing service or any exception all give false.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state checks.
 */
public class DeviceUtils {

    /**
     * True when there is a connected active network.
     */
    public static boolean isHaveNetwork(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives null info, which counts as offline. A network that exists
            // but is not yet connected also gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            SmallLog.show("DeviceUtils", "get network state error " + e.getMessage());
            return false;
        }
    }
}
