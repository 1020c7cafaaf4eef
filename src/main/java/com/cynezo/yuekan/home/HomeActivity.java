package com.cynezo.yuekan.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.ranking.RankingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tabs (shelf, store, hot, mine) over a ViewPager. A checked tab button
 * shows its page, and a swiped page checks its button.
 */
public class HomeActivity extends BaseActivity {

    RadioButton mRadioBookShelf;
    RadioButton mRadioBookStore;
    RadioButton mRadioBookHot;
    RadioButton mRadioMine;
    ViewPager mViewPager;

    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initView() {
        titleBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        fragments.add(new BookShelfFragment());
        fragments.add(new BookStoreFragment());
        // The hot tab ranks the books of the sex chosen in SexSelectActivity (2 girl, else boy).
        int sex = SpUtil.getInt(YueKan.getConfig(), "sex");
        fragments.add(RankingFragment.newInstance(sex == 2 ? 2 : 1, 0));
        fragments.add(new MineFragment());

        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                RadioButton[] tabs = {mRadioBookShelf, mRadioBookStore, mRadioBookHot, mRadioMine};
                tabs[position].setChecked(true);
            }
        });
        mRadioBookShelf.setChecked(true);
    }

    void onRadioBookShelfCheck(boolean checked) {
        if (checked) mViewPager.setCurrentItem(0, false);
    }

    void onRadioRecommendCheck(boolean checked) {
        if (checked) mViewPager.setCurrentItem(1, false);
    }

    void onRadioBookHotCheck(boolean checked) {
        if (checked) mViewPager.setCurrentItem(2, false);
    }

    void onRadioMineCheck(boolean checked) {
        if (checked) mViewPager.setCurrentItem(3, false);
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
