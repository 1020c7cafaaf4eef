package com.jalnerex.readtxt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnerex.readtxt.MyApplication;

/**
 * Preferences files of the app ("app", "user" + id): read through a SharedPreferences, written by file name.
 */
public class SharedPreferencesUtil {

	public static SharedPreferences getSharedPreferences(String name) {
		return MyApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The int under key, 0 if none. */
	public static int getInt(SharedPreferences sp, String key) {
		return sp.getInt(key, 0);
	}

	/** The string under key, "" if none. */
	public static String getString(SharedPreferences sp, String key) {
		return sp.getString(key, "");
	}

	public static void putInt(String name, String key, int value) {
		getSharedPreferences(name).edit().putInt(key, value).apply();
	}

	public static void putString(String name, String key, String value) {
		getSharedPreferences(name).edit().putString(key, value).apply();
	}
}
