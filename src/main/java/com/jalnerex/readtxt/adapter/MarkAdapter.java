/*
 * Lists bookmarks from a MarkBean list, inflating a fresh row on every call. Each row shows the
 * bookmark word, cut short when long, and a "[n/total]" counter followed by the first 16
 * characters of its time. A checkbox's visibility and state come from MarkDialog's static
 * arrayList and hashMap. Toggling the box writes back into those shared structures.
 */
package com.jalnerex.readtxt.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.MarkBean;
import com.jalnerex.readtxt.mydialog.MarkDialog;
import com.jalnerex.readtxt.util.ImageUitl;

import java.util.ArrayList;

public class MarkAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MarkBean> list = null;
	/**
	 * Replaced on every getView, so it holds only the last row's box. Each listener relies on its
	 * captured position, not this field.
	 */
	private CheckBox checkBox;
	private LayoutInflater inflater;

	public MarkAdapter(Context c, ArrayList<MarkBean> list) {
		mContext = c;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.item_mark, null);
		TextView item_mymark_cText = (TextView) view
				.findViewById(R.id.markText1);
		TextView item_mymark_time = (TextView) view
				.findViewById(R.id.markText2);
		checkBox = (CheckBox) view.findViewById(R.id.mymark_cb);

		// 删除书签设置状态的系列方法
		if (MarkDialog.arrayList.size() != 0) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(MarkDialog.arrayList.get(position)
					.get("checkbox" + position));
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// 删除书签

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MarkDialog.hashMap.put("checkbox" + position, isChecked);
				// add(index, element) inserts rather than replaces, shifting later elements up by
				// one. Every inserted element is the same hashMap object.
				MarkDialog.arrayList.add(position, MarkDialog.hashMap);
			}
		});
		item_mymark_cText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ImageUitl.getFontSize(20));
		item_mymark_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ImageUitl.getFontSize(15));

		/** 标签长度达到15个字符时截取前10个字符，使文本显示整齐 **/
		String mark = list.get(position).getWord();
		// A 14-character word stays whole, while a 15-character word keeps only its first 10.
		if (mark.length() >= 15) {
			mark = mark.substring(0, 10);
		}
		item_mymark_cText.setText(mark);

		int listSize = list.size();
		// getTime() must return at least 16 characters. Row 0 of 5 reads "[1/5] " followed by that
		// prefix.
		item_mymark_time.setText("[" + (position + 1) + "/" + listSize + "] "
				+ list.get(position).getTime().substring(0, 16));

		return view;

	}
}
