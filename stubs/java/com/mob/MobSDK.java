/*
 * Stand-in for MobTech's core SDK (com.mob.MobSDK), written from ReadTxt's MyApplication. It keeps the application
 * context, which the SMSSDK stand-in needs to find the server_url setting.
 */
package com.mob;

import android.content.Context;

public final class MobSDK {

	private static Context context;

	private MobSDK() {
	}

	public static void init(Context context) {
		MobSDK.context = context.getApplicationContext();
	}

	/** The context given to {@link #init(Context)}, or null before it; for the other MobTech stand-ins. */
	public static Context getContext() {
		return context;
	}
}
