package com.drarario.daily;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarario.daily";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu91";
  public static final int VERSION_CODE = 39500;
  public static final String VERSION_NAME = "3.9.5";
  public static final boolean LOG_ENABLED = false;
  public static final boolean STRICT_MODE = false;
}
