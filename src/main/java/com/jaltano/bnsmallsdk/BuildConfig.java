package com.jaltano.bnsmallsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.jaltano.bnsmallsdk";
  public static final String BUILD_TYPE = "debug";
  public static final String SDK_DOMAIN_NAME = "http://sdk.example";
  public static final String BN_NUMBER = "00";
  public static final boolean IS_BN_AD_SDK = false;
  public static final boolean BN_IS_TOU_TIAO_SDK = false;
  public static final boolean BN_IS_GDT_SDK = false;
  public static final boolean BN_IS_XIAO_MI_SDK = false;
  public static final boolean BN_SWITCH_CSJ_SDK = false;
  public static final boolean BN_SWITCH_GDT_SDK = false;
  public static final boolean BN_IS_ALL_SDK = true;
  public static final String BN_SECRET = "YOUR_SECRET_HERE";
  public static final String SDK_LOG_DOMAIN_NAME = "http://log.example";
  public static final String SDK_TJ_DOMAIN_NAME = "https://stats.example";
}
