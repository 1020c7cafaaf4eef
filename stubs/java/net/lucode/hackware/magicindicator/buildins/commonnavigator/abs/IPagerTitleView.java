/*
 * Stand-in for MagicIndicator's tab title contract
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView), part of a small working
 * replacement of the MagicIndicator library written from YueKan's RankingListActivity.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

	void onSelected(int index, int totalCount);

	void onDeselected(int index, int totalCount);
}
