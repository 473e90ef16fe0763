package com.dorlebex.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorlebex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DORLEBEX_ANDROID_MARKET";
  public static final int VERSION_CODE = 4071;
  public static final String VERSION_NAME = "4.0.7.1";
}
