/*
 * Stand-in for the slide-expandable list library's adapter
 * (com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter), written from ReadTxt's NetBookFragment and
 * BookListAdapter. It wraps the list's adapter: in each row, a click on the toggle view shows that row's expandable
 * view and hides the one shown before (a second click hides it again), and the static clickPosition names the row
 * last expanded. The click is heard through the toggle's accessibility delegate, so a click listener the row sets on
 * its own toggle still runs.
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListAdapter;

public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {

	/** The row last expanded. */
	public static int clickPosition;

	private final ListAdapter wrapped;
	private int openPosition = -1;
	private View openView;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/** The view in a row that expands and collapses it, or null. */
	protected abstract View getExpandToggleButton(View row);

	/** The view in a row that is shown while the row is expanded, or null. */
	protected abstract View getExpandableView(View row);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		View toggle = getExpandToggleButton(row);
		final View expandable = getExpandableView(row);
		if (toggle != null && expandable != null) {
			expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
			if (position == openPosition) {
				openView = expandable;
			}
			toggle.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				@Override
				public void sendAccessibilityEvent(View host, int eventType) {
					if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
						toggle(position, expandable);
					}
					super.sendAccessibilityEvent(host, eventType);
				}
			});
		}
		return row;
	}

	private void toggle(int position, View expandable) {
		if (position == openPosition) {
			expandable.setVisibility(View.GONE);
			openPosition = -1;
			openView = null;
			return;
		}
		if (openView != null) {
			openView.setVisibility(View.GONE);
		}
		expandable.setVisibility(View.VISIBLE);
		openPosition = position;
		openView = expandable;
		clickPosition = position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
