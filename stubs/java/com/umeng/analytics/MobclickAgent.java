/*
 * Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent), written from the callers in both programs.
 * Analytics are recorded locally: each page, session and event is written to the log under the tag
 * "MobclickAgent". Nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public enum EScenarioType {
		E_UM_NORMAL
	}

	private MobclickAgent() {
	}

	public static void openActivityDurationTrack(boolean open) {
		Log.d(TAG, "activity duration track " + open);
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Log.d(TAG, "scenario " + type);
	}

	public static void setCatchUncaughtExceptions(boolean catchThem) {
		Log.d(TAG, "catch uncaught exceptions " + catchThem);
	}

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "debug " + debug);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
		Log.i(TAG, "event " + eventId + " " + attributes + " value=" + value);
	}
}
