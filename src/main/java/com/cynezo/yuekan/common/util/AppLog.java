/*
 * Writes debug-level log lines; a null message is logged as "null".
 */
package com.cynezo.yuekan.common.util;

import android.util.Log;

/**
 * Debug log.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
