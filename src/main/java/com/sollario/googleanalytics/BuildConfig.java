package com.sollario.googleanalytics;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.sollario.googleanalytics";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3038;
  public static final String VERSION_NAME = "3.0.38";
  public static final String LIBRARY_PACKAGE_NAME = "com.sollario.googleanalytics";
}
