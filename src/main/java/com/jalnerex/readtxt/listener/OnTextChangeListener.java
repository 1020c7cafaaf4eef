package com.jalnerex.readtxt.listener;

/**
 * Told each time the text of a PowerEditText changes.
 */
public interface OnTextChangeListener {
	void onTextChanged(CharSequence s, int start, int before, int count);
}
