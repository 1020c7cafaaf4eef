/*
 * A scroll view that holds one vertical LinearLayout and sends every added child into it,
 * including children inflated from XML. This lets it take many children, though a ScrollView
 * itself accepts only one.
 */
package com.jalnerex.readtxt.myview.scrollayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical scrolling panel: the children named in its layout are stacked in one column that scrolls.
 */
public class ScrollLayout extends ScrollView {
	private LinearLayout column;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		// Calls super.addView to skip the overrides below; going through them would add the column
		// to itself.
		super.addView(column, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void addView(View child) {
		column.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		column.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Passes -1, which puts the child at the end of the column.
		addView(child, -1, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Converts the params to LinearLayout params, keeping the margins when the params carry
		// them, because the column lays its children out with LinearLayout.LayoutParams.
		column.addView(child, index, params instanceof MarginLayoutParams
				? new LinearLayout.LayoutParams((MarginLayoutParams) params) : new LinearLayout.LayoutParams(params));
	}
}
