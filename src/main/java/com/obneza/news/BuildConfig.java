package com.obneza.news;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obneza.news";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.0.3";
  public static final boolean USE_MOCK_DATA = false;
  public static final boolean ENABLE_LOGGING = false;
  public static final boolean SKIP_UPDATE_CHECK = false;
}
