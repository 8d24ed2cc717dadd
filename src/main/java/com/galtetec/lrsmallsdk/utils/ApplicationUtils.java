/*
 * Holds a single process-wide Application, set by init and read back by getApplication.
 */
package com.galtetec.lrsmallsdk.utils;

import android.app.Application;

/**
 * 保存 LrSmallApplication 传入的 Application.
 */
public class ApplicationUtils {
    private static Application sApplication;

    public static void init(Application application) {
        // A later call replaces the stored Application.
        sApplication = application;
    }

    public static Application getApplication() {
        // null until init has been called.
        return sApplication;
    }
}
