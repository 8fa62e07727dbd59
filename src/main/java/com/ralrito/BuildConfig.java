package com.ralrito;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrito.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 124;
  public static final String VERSION_NAME = "2.2";
  public static final boolean ENABLE_CRASH_REPORT = true;
}
