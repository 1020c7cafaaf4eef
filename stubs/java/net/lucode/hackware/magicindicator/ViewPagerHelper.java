/*
 * Stand-in for MagicIndicator's pager glue (net.lucode.hackware.magicindicator.ViewPagerHelper), part of a small
 * working replacement of the MagicIndicator library written from YueKan's RankingListActivity.
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public final class ViewPagerHelper {

	private ViewPagerHelper() {
	}

	/** Hands every page event of the pager on to the indicator. */
	public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				indicator.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				indicator.onPageScrollStateChanged(state);
			}
		});
	}
}
