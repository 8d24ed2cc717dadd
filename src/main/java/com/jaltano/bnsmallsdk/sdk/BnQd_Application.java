package com.jaltano.bnsmallsdk.sdk;

import android.app.Application;

/**
 * Does nothing beyond the default Application setup.
 */
public class BnQd_Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
