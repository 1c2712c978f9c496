package com.xh.ztkt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.xh.ztkt";
  public static final String BUILD_TYPE = "release";
  public static final Integer version_code = 7;
}
