package com.calvera.wbapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvera.wbapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fengchaosousuo";
  public static final int VERSION_CODE = 20150630;
  public static final String VERSION_NAME = "android_1.2.3";
}
