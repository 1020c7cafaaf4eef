package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The recharge options' grid, as tall as all its cells (it sits in a dialog).
 */
public class RechargeGridView extends GridView {

	public RechargeGridView(Context context) {
		super(context);
	}

	public RechargeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
