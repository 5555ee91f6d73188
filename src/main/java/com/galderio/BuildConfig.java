package com.galderio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.galderio";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.46";
  // Fields from default config.
  public static final String BUILD_TIME = "2020-12-03 17:13";
  public static final int VERSION_CODE = 46;
}
