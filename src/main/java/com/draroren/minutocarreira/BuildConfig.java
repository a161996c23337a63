package com.draroren.minutocarreira;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.draroren.minutocarreira";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minutocarreira";
  public static final int VERSION_CODE = 309;
  public static final String VERSION_NAME = "3.0.9";
  public static final String ENDPOINT = "https://ws.vendor.example/apps/v3/";
  public static final String MSISDN_SERVER = "http://m.carrier.example";
  public static final String SERVER_TYPE = "apps";
  public static final String APP = "minutocarreira";
  public static final String DB_NAME = "minutocarreira.realm";
  public static final String DEVICE = "android";
  public static final int APP_FLAVOR = 19;
}
