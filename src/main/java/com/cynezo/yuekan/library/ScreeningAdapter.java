/*
 * Backs one grid of filter options with a checkbox per option, checking the option whose id equals
 * the stored selected id. ConditionAdapter creates one per group and calls setSelected after a
 * tap, which redraws the grid.
 */
package com.cynezo.yuekan.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.library.model.ConditionOption;

import java.util.List;

public class ScreeningAdapter extends BaseAdapter implements ThemeColors {

	private Context context;
	private List<ConditionOption> items;
	private int selected;

	ScreeningAdapter(Context context, List<ConditionOption> items, int selected) {
		this.context = context;
		this.items = items;
		this.selected = selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		// notifyDataSetChanged makes the grid call getView again, so the checked state follows the
		// new id.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated on every call and convertView is not reused. Every option whose id
		// equals selected is shown checked, and none is checked if no id matches.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_library_screening, parent, false);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		final ConditionOption option = items.get(position);
		checkBox.setText(option.name);
		checkBox.setChecked(selected == option.id);
		return view;
	}
}
