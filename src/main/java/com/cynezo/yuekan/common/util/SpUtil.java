/*
 * Gives typed access to private SharedPreferences files through the application held by
 * AppManager, so AppManager must have its application before any call. Reads of an absent key give
 * 0, false or "". Writes choose the editor method from the value's runtime type and save with
 * apply(): a read right after a put sees the new value, while the disk write may still be pending.
 */
package com.cynezo.yuekan.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynezo.yuekan.common.AppManager;

/**
 * SharedPreferences by file name. Reads default to 0, false and "".
 */
public final class SpUtil {

    private SpUtil() {
    }

    public static SharedPreferences getPreferences(String name) {
        return AppManager.getInstance().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(SharedPreferences preferences, String key) {
        // A key stored with another type makes getInt throw ClassCastException; it does not fall
        // back to 0.
        return preferences.getInt(key, 0);
    }

    public static int getInt(String name, String key) {
        return getInt(getPreferences(name), key);
    }

    public static boolean getBoolean(String name, String key) {
        return getPreferences(name).getBoolean(key, false);
    }

    public static String getString(SharedPreferences preferences, String key) {
        return preferences.getString(key, "");
    }

    /** Stores an Integer, Long, Float, Boolean or String (null stores ""). */
    public static void put(SharedPreferences preferences, String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text. For example, 1.5
            // becomes "1.5", which must be read back with getString and parsed.
            editor.putString(key, value == null ? "" : value.toString());
        }
        // apply() writes in the background and reports no failure. Code that must know the write
        // succeeded would need commit().
        editor.apply();
    }

    public static void put(String name, String key, Object value) {
        put(getPreferences(name), key, value);
    }

    public static void remove(String name, String key) {
        getPreferences(name).edit().remove(key).apply();
    }

    /**
     * Removes every key in the file, not only the keys written through this class.
     */
    public static void clear(SharedPreferences preferences) {
        preferences.edit().clear().apply();
    }
}
