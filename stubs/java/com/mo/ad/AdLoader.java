/*
 * Stand-in for the Mo ad SDK's loader (com.mo.ad.AdLoader), written from YueKan's callers (YueKan, LoadActivity,
 * SplashActivity, WorkDetailActivity). No ad service is reached: every request answers "no ad" at once.
 */
package com.mo.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mo.ad.core.AdManager;

import java.util.List;

public final class AdLoader {

	private static final String TAG = "AdLoader";
	/** The code handed to {@link AdListener#onNoAD(int)}: no ad to show. */
	private static final int NO_AD = 204;

	private AdLoader() {
	}

	/**
	 * The one listener form for every ad kind. Each screen overrides the callbacks it needs; the stand-in only ever
	 * calls {@link #onNoAD(int)}.
	 */
	public abstract static class AdListener {

		public abstract void onNoAD(int code);

		public abstract void onADLoaded(AdManager adManager, List<? extends View> views);

		public void onADRequested(AdManager adManager) {
		}

		public void onADExposure() {
		}

		public void onADClicked(AdManager adManager) {
		}

		public void onADDismissed() {
		}

		public void onADClosed() {
		}
	}

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init appId=" + appId + " channel=" + channel + ": no ad service");
	}

	public static void loadSplash(Activity activity, ViewGroup container, AdListener listener) {
		noAd("splash", listener);
	}

	public static void loadAd(Activity activity, ViewGroup container, AdListener listener) {
		noAd("ad", listener);
	}

	public static void loadNativeAd(Activity activity, int width, int height, AdListener listener) {
		noAd("native", listener);
	}

	private static void noAd(String kind, AdListener listener) {
		Log.i(TAG, kind + ": no ad");
		listener.onNoAD(NO_AD);
	}
}
