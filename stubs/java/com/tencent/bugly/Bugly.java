/*
 * Stand-in for the Bugly crash report SDK (com.tencent.bugly.Bugly), written from the callers in both programs'
 * Applications. Crashes are recorded locally: an uncaught exception is written to the log, then handed on to the
 * handler that was there before. Nothing is sent anywhere.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public final class Bugly {

	private static final String TAG = "Bugly";
	private static boolean installed;

	private Bugly() {
	}

	public static synchronized void init(Context context, String appId, boolean debug) {
		Log.i(TAG, "init appId=" + appId + " debug=" + debug);
		if (installed) {
			return;
		}
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				Log.e(TAG, "crash in " + thread.getName(), error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				} else {
					error.printStackTrace();
				}
			}
		});
	}
}
