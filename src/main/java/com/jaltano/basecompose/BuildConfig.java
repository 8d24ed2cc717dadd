package com.jaltano.basecompose;

/**
 * Build flags of the basecompose module; DEBUG switches SmallLog's levelled output.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
