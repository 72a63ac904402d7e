package com.zennotra.kindergarten;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennotra.kindergarten";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhi";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "5.0";
}
