/*
 * Turns epoch-second timestamps into text with SimpleDateFormat in the default locale, and counts
 * into short forms using 万 (10,000) or 亿 (100,000,000). It also has two window helpers: one dims
 * the activity behind a popup, the other hides the soft keyboard.
 */
package com.cynezo.yuekan.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times (epoch seconds, as the server sends them) and counts as text, plus two small window helpers.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The current time in pattern. */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String format(long seconds, String pattern) {
        // Multiplies in long arithmetic, because Date takes milliseconds.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static String format(int seconds) {
        // The int widens to long, so this calls the two-argument overload.
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    /** 9999 stays "9999"; 12345 becomes "1.2万+", 230000000 "2.3亿+". */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Counts of 100000000 and up use 亿; smaller counts use 万.
        boolean yi = count >= 100000000;
        // Rounds to one decimal: 12345 / 10000 = 1.2345 gives "1.2", and 20000 gives "2.0", which
        // the next step trims to "2".
        String text = String.format(Locale.getDefault(), "%.1f", count / (yi ? 100000000d : 10000d));
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + (yi ? "亿+" : "万+");
    }

    /** Dims (alpha below 1) or restores the activity's window behind a popup. */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // The dim flag is set only while dimming and cleared at full alpha, so a call with 1 fully
        // restores the window.
        if (alpha < 1f) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    public static void hideSoftInput(View view, Context context) {
        // When the service is unavailable, the call quietly does nothing.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
