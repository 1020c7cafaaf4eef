package com.jalnerex.readtxt.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;

/**
 * Small helpers: analytics events, input checks and clean-up, sizes, the keyboard and the window's dimming.
 */
public class Tools {

	/** Records an analytics event by its id (see Const). */
	public static void reportEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	/** A mainland China mobile number: 11 digits starting with 13..19. */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** The text without line breaks. */
	public static String clearFeed(String text) {
		return text == null ? "" : text.replaceAll("[\\r\\n]", "");
	}

	/** The text without line breaks or any blanks. */
	public static String clearFeedAndBlank(String text) {
		return text == null ? "" : text.replaceAll("\\s", "");
	}

	/** A nickname holds only letters, digits, Chinese characters and underscores. */
	public static boolean matchNickName(String name) {
		return name != null && name.matches("[\\w\\u4e00-\\u9fa5]+");
	}

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Now, in whole seconds since 1970. */
	public static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static void closeKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Dims (alpha < 1) or restores (1) the activity's window behind a popup. */
	public static void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
}
