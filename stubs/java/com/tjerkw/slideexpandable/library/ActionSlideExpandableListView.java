/*
 * Stand-in for the slide-expandable list library's list view
 * (com.tjerkw.slideexpandable.library.ActionSlideExpandableListView), written from ReadTxt's NetBookFragment: a
 * ListView whose rows expand. The row views it works on are the app's ids "expandable_toggle_button" (the toggle)
 * and "expandable" (the part shown while expanded), looked up by name since the library cannot see the app's R.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		final int toggleId = idOf("expandable_toggle_button");
		final int expandableId = idOf("expandable");
		super.setAdapter(new AbstractSlideExpandableListAdapter(adapter) {
			@Override
			protected View getExpandToggleButton(View row) {
				return row.findViewById(toggleId);
			}

			@Override
			protected View getExpandableView(View row) {
				return row.findViewById(expandableId);
			}
		});
	}

	private int idOf(String name) {
		return getResources().getIdentifier(name, "id", getContext().getPackageName());
	}
}
