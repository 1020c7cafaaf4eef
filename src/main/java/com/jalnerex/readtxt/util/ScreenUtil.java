/*
 * Returns the screen width in pixels from the context's display metrics.
 */
package com.jalnerex.readtxt.util;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
