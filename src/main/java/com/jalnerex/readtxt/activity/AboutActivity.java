/*
 * Builds the About screen in code, without a layout file: a white, centered column of two text
 * lines, the app name and its version, and a tap anywhere on it finishes the activity.
 */
package com.jalnerex.readtxt.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerex.readtxt.BuildConfig;
import com.jalnerex.readtxt.R;

/**
 * About: the app's name and version. A tap closes it.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(Color.WHITE);
		page.addView(text(getString(R.string.app_name), 26, Color.rgb(40, 40, 40)));
		page.addView(text("版本 " + BuildConfig.VERSION_NAME, 16, Color.GRAY));
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(page);
	}

	/**
	 * Makes one centered line of text; the size is in scaled pixels, while the 12 vertical padding
	 * is in raw pixels.
	 */
	private TextView text(String s, int sp, int color) {
		TextView view = new TextView(this);
		view.setText(s);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 12, 0, 12);
		return view;
	}
}
