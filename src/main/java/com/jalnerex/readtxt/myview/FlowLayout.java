/*
 * Places its children in rows, left to right, and starts a new row when the next child would pass
 * the right edge. onMeasure and onLayout apply the same wrap rule and spacing, so the rows
 * measured match the rows laid out. setAdapter fills the children from an Adapter.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerex.readtxt.search.Adapter;

/**
 * Lays its children out left to right, wrapping to a new row when one is full (the hot search words).
 */
public class FlowLayout extends ViewGroup {
	private int spacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An 8dp gap, used both between children in a row and between rows.
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	/** Replaces the children with one view per item of the adapter. */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getItemView(this, i));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, every child stays on one row.
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test puts a child wider than the whole row alone on its own row, instead
			// of first leaving an empty row.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			// Example: maxWidth 200, spacing 8, three children 90 wide. The first makes x 98 and
			// the second 188 + 8 = 196. For the third, 196 + 90 > 200, so it wraps.
			x += w + spacing;
			// Subtracting spacing drops the trailing gap, so the widest row in the example is 188
			// and not 196.
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// The earlier rows and their gaps, the last row's height and the vertical padding.
		int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The same wrap rule as onMeasure, but x counts from the left padding and the limit is
			// the right padding edge.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
