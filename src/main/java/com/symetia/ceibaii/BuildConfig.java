package com.symetia.ceibaii;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.googlemap.ceibaii";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standard_google";
  public static final int VERSION_CODE = 2024031101;
  public static final String VERSION_NAME = "3.2.4";
}
