package com.alvonix.weather;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alvonix.weather";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CHHW";
  public static final int VERSION_CODE = 101001;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean AD = false;
  public static final boolean FULI = false;
}
