/*
 * Stand-in for the Mo union ad SDK (com.mo.union.Mo), written from ReadTxt's callers (MyApplication, SplashActivity,
 * ChannelTools). No ad service is reached: every splash, banner, interstitial and native request answers "no ad"
 * at once.
 */
package com.mo.union;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.mo.union.inter.MOADListener;

public final class Mo {

	private static final String TAG = "Mo";

	private Mo() {
	}

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init appId=" + appId + " channel=" + channel + ": no ad service");
	}

	public static void showSplash(Activity activity, ViewGroup container, MOADListener listener) {
		noAd("splash", listener);
	}

	public static void showBanner(Activity activity, ViewGroup container, String pos, MOADListener listener) {
		noAd("banner " + pos, listener);
	}

	public static void showInterstitial(Activity activity, ViewGroup container, String pos, MOADListener listener) {
		noAd("interstitial " + pos, listener);
	}

	public static void showNative(Activity activity, ViewGroup container, String pos, MOADListener listener) {
		noAd("native " + pos, listener);
	}

	private static void noAd(String kind, MOADListener listener) {
		Log.i(TAG, kind + ": no ad");
		listener.onNoAD("no ad: " + kind);
	}
}
