/*
 * Forwards each change of the field's text to at most one OnTextChangeListener. The watcher is
 * installed once in the constructor and reads the field at every change, so the listener can be
 * set, replaced or cleared with null at any time.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalnerex.readtxt.listener.OnTextChangeListener;

/**
 * An EditText that tells one listener of each change of its text.
 */
public class PowerEditText extends EditText {
	private OnTextChangeListener onTextChangeListener;

	public PowerEditText(Context context) {
		// Goes through the two-argument constructor, so both constructors install the watcher.
		this(context, null);
	}

	public PowerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Changes made while no listener is set are not reported later.
				if (onTextChangeListener != null) {
					onTextChangeListener.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.onTextChangeListener = listener;
	}
}
