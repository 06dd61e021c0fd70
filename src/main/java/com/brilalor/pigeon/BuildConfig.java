package com.brilalor.pigeon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brilalor.pigeon";
  public static final String BUILD_TYPE = "online";
  public static final int VERSION_CODE = 20210923;
  public static final String VERSION_NAME = "1.2.3";
  // Fields from build type: online
  public static final String SERVER_URL = "http://api.mainsite.example/api";
  public static final String TUTORIALS_SERVER_URL = "https://www.mainsite.example";
}
