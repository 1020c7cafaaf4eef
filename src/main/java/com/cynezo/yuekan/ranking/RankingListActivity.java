/*
 * A two-tab ranking screen, with tab ids 1 and 2. Each tab is a RankingFragment page in a
 * ViewPager, linked to a MagicIndicator title strip through ViewPagerHelper. initView builds the
 * title bar, the page transformer and the indicator. initData reads the page_type and rank_type
 * extras, creates one fragment per tab, attaches the pager adapter and selects the requested tab.
 * The fragments list is shared by initData and TabFragmentAdapter and is filled before the adapter
 * is set, because the adapter takes its count from that list.
 */
package com.cynezo.yuekan.ranking;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.viewpager.CoveragePageTransformer;
import com.cynezo.yuekan.ranking.bean.RankTab;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class RankingListActivity extends BaseActivity {

    /**
     * This holds one fragment per tab in tab order, so a page index equals its tab index.
     */
    private final List<RankingFragment> fragments = new ArrayList<>();
    /**
     * Array order sets both the title order and the page order. Each id is matched against
     * page_type and passed to RankingFragment.
     */
    private static final RankTab[] tabs = {new RankTab(1, "男生"), new RankTab(2, "女生")};

    @BindView(R.id.magicIndicator)
    MagicIndicator mMagicIndicator;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ranking_list);
        // Binding comes after setContentView because it looks up views in the layout just set.
        ButterKnife.bind(this);

        titleBar.setDividerVisible(false);
        titleBar.setMiddleText(titleText);
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backClickListener);

        // Passing true makes ViewPager draw its pages in reverse order while the transformer runs.
        mViewPager.setPageTransformer(true, new CoveragePageTransformer());
        setupMagicIndicator();
    }

    private void setupMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // A pivot of 0.5 keeps the selected title centred when the strip scrolls, and adjust mode
        // spreads the titles across the width.
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from the same static array as the fragments, so titles and pages
                // always agree in number.
                return tabs.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(tabs[position].name);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                simplePagerTitleView.setNormalColor(ThemeColors.normalColor);
                simplePagerTitleView.setSelectedColor(ThemeColors.selectedColor);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false jumps straight to the page without a smooth scroll.
                        mViewPager.setCurrentItem(position, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives the line the fixed width set below rather than the width of
                // the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtil.toPx(context, 2f));
                indicator.setLineWidth(DensityUtil.toPx(context, 14f));
                indicator.setRoundRadius(DensityUtil.toPx(context, 1f));
                // The line's start edge accelerates and its end edge decelerates, so it stretches
                // and then shrinks as it moves between tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ThemeColors.selectedColor);
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both extras default to 0 when absent, and 0 matches no tab id.
        int typeId = intent.getIntExtra("page_type", 0);
        int rankId = intent.getIntExtra("rank_type", 0);
        for (RankTab tab : tabs) {
            // Only the tab whose id equals page_type gets rank_type; every other tab gets 0. For
            // example, page_type 2 with rank_type 5 gives fragments (1, 0) and (2, 5).
            fragments.add(RankingFragment.newInstance(tab.id, typeId == tab.id ? rankId : 0));
        }

        // With two fragments the limit is 1, so the one other page stays alive and is not rebuilt
        // when the user switches tabs.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
        // This is bound after setAdapter so the indicator follows the pager's scroll and
        // selection.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

        // The loading view is hidden and the content shown straight away, because the fragments
        // load their own data.
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // Open the tab matching the requested page type, or the first one
        int selectedPosition = 0;
        // For page_type 2 the loop stops at i = 1. An unknown or missing page_type leaves the
        // selection at 0.
        for (int i = 0; i < tabs.length; i++) {
            if (typeId == tabs[i].id) {
                selectedPosition = i;
                break;
            }
        }
        mViewPager.setCurrentItem(selectedPosition, false);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back icon acts the same as the system back button.
            onBackPressed();
        }
    };

    private class TabFragmentAdapter extends FragmentPagerAdapter {

        TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the instances created in initData. FragmentPagerAdapter calls getItem
            // only when the FragmentManager has no fragment for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
