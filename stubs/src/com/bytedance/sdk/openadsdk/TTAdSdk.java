// Stand-in for the Pangle/CSJ ad SDK entry point: init keeps the config and makes the local ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static volatile TTAdManager adManager;
    private static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        adManager = new LocalTTAdNative.Manager();
        return adManager;
    }

    /** The manager made by init, or null before init. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
