/*
 * Stand-in for the in-house billing/ad SDK's entry (com.jalnerex.sdk.SdkEntry), written from YueKan's Application.
 * No billing or ad service is reached: nothing is ever paid.
 */
package com.jalnerex.sdk;

import android.content.Context;
import android.util.Log;

public final class SdkEntry {

	private static final SdkEntry INSTANCE = new SdkEntry();

	private SdkEntry() {
	}

	public static SdkEntry getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId, String channel, String subChannel, String random) {
		Log.i("SdkEntry", "init appId=" + appId + " channel=" + channel + ": no service, unpaid");
	}

	public void stop() {
		Log.i("SdkEntry", "stop");
	}
}
