package com.renmeza.earphonesetup;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hyst.umidigi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 209;
  public static final String VERSION_NAME = "1.2.1";
  // Fields from default config.
    public static final String ROOTURL = "https://app.vendor.example/earphones/zh/";
    public static final String[] SUPPORT_LANGUAGE = {
            "zh", "de", "it", "es", "ar",
            "pt", "ru", "ko", "ja", "in",
            "fr"};
    public static final String LASTVERSION = "0.2.0.3";
    public static final int CompanyID = 0x522c;
}
