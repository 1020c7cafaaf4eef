/*
 * Stand-in for MagicIndicator's navigator contract (net.lucode.hackware.magicindicator.abs.IPagerNavigator): what
 * MagicIndicator hands on to the view it shows. Part of a small working replacement of the MagicIndicator library,
 * written from YueKan's RankingListActivity.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

	void onAttachToMagicIndicator();

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);

	void onPageScrollStateChanged(int state);
}
