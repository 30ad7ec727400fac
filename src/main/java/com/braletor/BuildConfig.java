package com.braletor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String VERSION_NAME = "1.0.1";
    public static final int VERSION_CODE = 8;

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bradedex.xiyoulexiaoxiao";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "taptapCommgameJavanative";
    public static final String FLAVOR_gametype = "javanative";
    public static final String FLAVOR_channel = "taptap";
    public static final String FLAVOR_game = "commgame";

    public static final boolean RC = FLAVOR_gametype == "RC";
    public static final String VENDOR = "cps";

    public static final String CLASS_PATH = "com.bradedex.xiyoulexiaoxiao.wxapi";
    public static final String CLASS_NAME = "WXEntryActivity";

    public static final String SUPER_CLASS_PATH = "";
    public static final String SUPER_CLASS_NAME = "";
}
