/*
 * Holds the SDK's version constants and a default game version string.
 */
package com.jaltano.bnsmallsdk.small;

public class BnVersionManager {

    //SDK日志版本
    public static final String osSdkVersion = "1.0.0.0";

    private static String gameVersion = "1.0";

    public static final String sdkVersion = "1.1.9.1";
    public static final int sgVerision = 1;

}
