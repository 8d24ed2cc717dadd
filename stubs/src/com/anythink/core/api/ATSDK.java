// Stand-in for the TopOn (AnyThink) ad SDK entry point: keeps the app id and key it is given, no network.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static volatile String appId;
    private static volatile String appKey;
    private static volatile boolean networkLogDebug;

    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /** The stand-in has no networks to check; nothing is reported. */
    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }
}
