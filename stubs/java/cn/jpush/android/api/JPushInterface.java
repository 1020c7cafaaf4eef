/*
 * Stand-in for JPush's entry (cn.jpush.android.api.JPushInterface), written from YueKan's callers (YueKan,
 * SplashActivity). There is no push service: nothing is ever delivered by it. setAlias records the alias and
 * reports success to the app's JPushMessageReceiver with a broadcast of ACTION_RECEIVE_MESSAGE sent to the app's
 * own package (the receiver is declared in the manifest with that action).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class JPushInterface {

	/** The action the stand-in's results are broadcast under, to the app's own package. */
	public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
	/** The extra holding the {@link JPushMessage}. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	private static final String TAG = "JPushInterface";

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "debug " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init: no push service");
	}

	public static void setAlias(Context context, int sequence, String alias) {
		Log.i(TAG, "alias " + alias);
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, new JPushMessage(sequence, alias, 0));
		context.sendBroadcast(intent);
	}
}
