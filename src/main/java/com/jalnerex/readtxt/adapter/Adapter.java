/*
 * Declares a source of TextView items by position, plus their count.
 */
package com.jalnerex.readtxt.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

public interface Adapter {

	public TextView getItemView(ViewGroup parent, int position);

	public int getCount();

}
