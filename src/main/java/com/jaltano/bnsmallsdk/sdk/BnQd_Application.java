package com.jaltano.bnsmallsdk.sdk;

import android.app.Application;

/**
 * Starts BN for games that use it alone.
 */
public class BnQd_Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BnQdSDK.getInstance().applicationCreate(this);
    }
}
