package com.sollario.mustachetest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sollario.banatnews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pstemplates";
  public static final int VERSION_CODE = 81234304;
  public static final String VERSION_NAME = "3";
  public static final String GitBranch = "BuildServer";
  public static final String GitHash = "a4a2c50f";
}
