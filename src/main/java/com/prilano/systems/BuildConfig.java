package com.prilano.systems;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.etips.mexico.df.travel.guide";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.0.19";
}
