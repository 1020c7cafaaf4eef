/*
 * Stand-in for UMeng share's platform keys (com.umeng.socialize.PlatformConfig), written from YueKan's Application.
 * The stand-in signs in nowhere, so the keys are only logged.
 */
package com.umeng.socialize;

import android.util.Log;

public final class PlatformConfig {

	private PlatformConfig() {
	}

	public static void setWeixin(String appId, String appSecret) {
		Log.d("PlatformConfig", "weixin " + appId);
	}

	public static void setQQZone(String appId, String appKey) {
		Log.d("PlatformConfig", "qzone " + appId);
	}

	public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
		Log.d("PlatformConfig", "sina " + appKey + " " + redirectUrl);
	}
}
