/*
 * Stores the Application for SDK utilities, then loads the channel adapter, which needs it.
 */
package com.galtetec.lrsmallsdk;

import android.app.Application;

import com.galtetec.lrsmallsdk.utils.ApplicationUtils;

public class LrSmallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationUtils.init(this);
        LrSmallApi.init();
    }

}
