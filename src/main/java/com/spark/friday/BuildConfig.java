package com.spark.friday;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.spark.friday";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivostore";
  public static final int VERSION_CODE = 796;
  public static final String VERSION_NAME = "2.2.0";
  public static final String CHANNEL_ID = "vivo-store";
}
