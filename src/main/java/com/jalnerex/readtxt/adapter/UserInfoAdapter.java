/*
 * Supplies a fixed three-row list of plain text rows, building each row's TextView in code and
 * reusing any view the list passes back.
 */
package com.jalnerex.readtxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The user tab's list: share, feedback, about (UserInfoTabFragment handles the rows by position).
 */
public class UserInfoAdapter extends BaseAdapter {
	/**
	 * A row's index here is also its position and its item id.
	 */
	private static final String[] ROWS = { "分享给好友", "意见反馈", "关于我们" };
	private Context context;

	public UserInfoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ROWS.length;
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0..2 throws ArrayIndexOutOfBoundsException.
		return ROWS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come from this method, so they are TextViews.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			// 16 dp turned into pixels for this screen's density.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setTextColor(Color.rgb(51, 51, 51));
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Set on every call, since a reused row still shows its old text.
		row.setText(ROWS[position]);
		return row;
	}
}
