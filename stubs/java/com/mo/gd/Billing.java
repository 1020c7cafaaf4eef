/*
 * Stand-in for the Mo billing SDK (com.mo.gd.Billing), written from ReadTxt's SplashActivity. No billing service is
 * reached: nothing is ever paid.
 */
package com.mo.gd;

import android.app.Activity;
import android.util.Log;

public final class Billing {

	private static final Billing INSTANCE = new Billing();

	private Billing() {
	}

	public static Billing getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, String appId, String channel, String subChannel, String random) {
		Log.i("Billing", "init appId=" + appId + " channel=" + channel);
	}

	public void start() {
		Log.i("Billing", "start: no billing service, unpaid");
	}
}
