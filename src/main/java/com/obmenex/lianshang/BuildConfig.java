package com.obmenex.lianshang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obmenex.lplf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "乐配乐数";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.7";
}
