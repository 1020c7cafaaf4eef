/*
 * Builds a "please wait" box in code, with no layout file. Callers get one from createDialog, set
 * the text with setMessage and then show it.
 */
package com.jalnerex.readtxt.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small "please wait" box: a spinner and a message.
 */
public class CustomProgressDialog extends Dialog {
	private TextView message;

	private CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp converted to pixels for this screen, e.g. 32 px at density 2.0. The same value pads
		// the box, separates the text from the spinner and, halved, rounds the corners.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// A nearly opaque dark grey (alpha 230 of 255), so the white text stays readable.
		bg.setColor(Color.argb(230, 40, 40, 40));
		bg.setCornerRadius(pad / 2f);
		box.setBackground(bg);
		box.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setPadding(pad, 0, 0, 0);
		box.addView(message);
		setContentView(box);
		// An empty GradientDrawable draws nothing, so it replaces the default dialog frame and
		// only the rounded box shows.
		getWindow().setBackgroundDrawable(new GradientDrawable());
		// A touch outside the box does not close it. The back key still cancels it, because
		// cancelable keeps Dialog's default.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
