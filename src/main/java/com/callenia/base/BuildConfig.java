package com.callenia.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.callenia.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String[] A_HOSTS = {"action.example"};
  public static final String A_HOST = "req.example";
  public static final String SUPER_HOST = "https://storage.example/app_v1";
}
