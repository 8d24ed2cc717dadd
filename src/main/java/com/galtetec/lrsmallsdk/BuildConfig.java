package com.galtetec.lrsmallsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.galtetec.lrsmallsdk";
  public static final String BUILD_TYPE = "debug";
  public static final String DEFAULT_INTER_AD_ID = "b5f890deaedea2";
  public static final String DEFAULT_REWARD_AD_ID = "b5f890db776791";
  public static final String DEFAULT_NATIVE_AD_ID = "b5f890e2251ce9";
}
