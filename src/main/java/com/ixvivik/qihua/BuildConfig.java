package com.ixvivik.qihua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvivik.qihua.txl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "txl";
  public static final boolean safeAuth = false;
  public static final String VERSION = "3056";
  public static final String HUAWEI_PUSH_APP_ID = "YOUR_HUAWEI_PUSH_APP_ID";
  public static final String XIAOMI_PUSH_APP_ID = "YOUR_XIAOMI_PUSH_APP_ID";
  public static final String XIAOMI_PUSH_APP_KEY = "YOUR_XIAOMI_PUSH_APP_KEY";
  public static final int SYSTEM_TYPE = 2;
  public static final String VERSION_NAME = "3.0.5.6";
  public static final int VERSION_CODE = 31;
}
