/*
 * Stand-in for MagicIndicator's tab row (net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator),
 * part of a small working replacement of the MagicIndicator library written from YueKan's RankingListActivity. It
 * lays out the adapter's titles in a row (sharing the width in adjust mode, else scrolling sideways with the selected
 * title kept at the scroll pivot), draws the adapter's indicator over them, and marks the selected title.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its title row and indicator only after it is attached to the indicator view, and builds
 * them again on each later setAdapter call. The library's CommonNavigator instead registers an
 * observer on its adapter and rebuilds on notifyDataSetChanged. This stub's adapter has no such
 * call, so changed titles appear only after setAdapter is called again.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

	private CommonNavigatorAdapter adapter;
	private boolean adjustMode;
	private float scrollPivotX = 0.5f;
	private boolean attached;
	private HorizontalScrollView scrollView;
	private LinearLayout titleContainer;
	private IPagerIndicator indicator;
	private int selected;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public CommonNavigator(Context context) {
		super(context);
	}

	public void setAdjustMode(boolean adjustMode) {
		this.adjustMode = adjustMode;
	}

	public void setScrollPivotX(float scrollPivotX) {
		this.scrollPivotX = scrollPivotX;
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		this.adapter = adapter;
		if (attached) {
			build();
		}
	}

	@Override
	public void onAttachToMagicIndicator() {
		attached = true;
		build();
	}

	private void build() {
		removeAllViews();
		scrollView = null;
		titleContainer = null;
		indicator = null;
		if (adapter == null) {
			return;
		}
		Context context = getContext();
		FrameLayout content = new FrameLayout(context);
		titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View title = (View) adapter.getTitleView(context, i);
			titleContainer.addView(title, adjustMode
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		content.addView(titleContainer, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		indicator = adapter.getIndicator(context);
		if (indicator instanceof View) {
			content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (adjustMode) {
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			scrollView = new HorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (selected >= count) {
			selected = 0;
		}
		markTitles();
		if (indicator != null) {
			indicator.onPageSelected(selected);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (titleContainer == null || indicator == null) {
			return;
		}
		List<Rect> bounds = new ArrayList<>();
		for (int i = 0; i < titleContainer.getChildCount(); i++) {
			View title = titleContainer.getChildAt(i);
			bounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
		}
		indicator.onPositionDataProvide(bounds);
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			indicator.onPageScrolled(selected, 0f, 0);
		}
		scrollToSelected();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (indicator != null) {
			indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selected = position;
		markTitles();
		scrollToSelected();
		if (indicator != null) {
			indicator.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (indicator != null) {
			indicator.onPageScrollStateChanged(state);
		}
	}

	private void markTitles() {
		if (titleContainer == null) {
			return;
		}
		int count = titleContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
			if (i == selected) {
				title.onSelected(i, count);
			} else {
				title.onDeselected(i, count);
			}
		}
	}

	/** Outside adjust mode, scrolls the row so the selected title's centre sits at the scroll pivot. */
	private void scrollToSelected() {
		if (scrollView == null || selected >= titleContainer.getChildCount()) {
			return;
		}
		View title = titleContainer.getChildAt(selected);
		int centre = (title.getLeft() + title.getRight()) / 2;
		scrollView.smoothScrollTo(centre - (int) (scrollView.getWidth() * scrollPivotX), 0);
	}
}
