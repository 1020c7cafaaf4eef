package com.jalnerex.readtxt;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.mirotro.yuekan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "117";
    public static final int VERSION_CODE = 108;
    public static final String VERSION_NAME = "1.0.108";
    public static final String appid = "10003";
    public static final String appLable = "\u934f\u3127\u7d89\u934f\u5d88\u5782\u704f\u5fda\ue1e9";
    public static final String appCode = "15";
    public static final String cpid = "10004";
    public static final String buglyAppId = "YOUR_BUGLY_APP_ID";
    public static final String shareUrl = "http://m.example/share/app";
    public static final String WX_APP_KEY = "YOUR_WX_APP_ID";
    public static final String MobAppKey = "YOUR_MOB_APP_KEY";
    public static final String applicationId = "com.mirotro.yuekan";
}
