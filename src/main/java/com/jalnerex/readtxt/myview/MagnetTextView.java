package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that looks faded while it is disabled (e.g. while the SMS code's countdown runs).
 */
public class MagnetTextView extends TextView {

	public MagnetTextView(Context context) {
		super(context);
	}

	public MagnetTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}
}
