/*
 * Stand-in for MagicIndicator's tab marker contract
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator), part of a small working
 * replacement of the MagicIndicator library written from YueKan's RankingListActivity. The navigator tells it where
 * each title lies and how the pager moves.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

	/** The bounds of each title, in the navigator's title row. */
	void onPositionDataProvide(List<Rect> titleBounds);

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);

	void onPageScrollStateChanged(int state);
}
