/*
 * Compile-time constants for this build: debug flag, build type, channel, version and SDK ids and
 * keys. YueKan copies DEBUG_MODE into its DEBUG flag and reads the share ids, share key and Sina
 * callback at startup.
 */
package com.cynezo.yuekan;

public final class BuildInfo {
    public static final boolean DEBUG_MODE = false;
    public static final String FLAVOR_EXTRA = "";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL_CODE = "34";
    public static final int VERSION_CODE = 105;
    public static final String VERSION_NAME = "1.0.105";
    public static final String SERVER_URL_EXTRA = "";
    public static final String SHARE_KEY_EXTRA = "";
    public static final String SINA_CALLBACK = "http://sns.whalecloud.com/sina2/callback";
    /**
     * YueKan enables QQ and WeChat sharing only when the matching id is non-empty, and pairs each
     * id with SHARE_KEY_EXTRA.
     */
    public static final String QQ_APP_ID_EXTRA = "";
    public static final String WX_APP_ID_EXTRA = "";
    public static final String MIN_SDK_TAG = "15";
    public static final String PUSH_EXTRA = "";
    public static final String APP_ID = "1951";
    public static final String AD_EXTRA = "";
    public static final String STAT_EXTRA = "";
    public static final String ANALYTICS_ID = "1579";
    public static final String SHARE_URL = "http://m.reader.example/share/app";
}
