package com.ixtenix.talkingtomjetski2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixtenix.talkingtomjetski.bd";
  public static final String BUILD_TYPE = "rc";
  public static final String FLAVOR = "bdone";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.1.2";
  public static final boolean RC = Boolean.parseBoolean("true");
  public static final String ChannelAd = "baiduad";
  public static final String VENDOR = "baidu";
}
