package com.welvotia.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hnmj.wwqs.manba.tyy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tianyuyou";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
