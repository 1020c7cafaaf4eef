/*
 * Stand-in for UMeng's common SDK setup (com.umeng.commonsdk.UMConfigure), written from both programs'
 * Applications. Nothing is sent anywhere; the setup is only logged.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	private UMConfigure() {
	}

	public static void init(Context context, int deviceType, String pushSecret) {
		Log.i("UMConfigure", "init deviceType=" + deviceType);
	}
}
