/*
 * Builds the main screen's four tab pages and keeps the tab buttons and the pager in step in both
 * directions, then asks the server whether a newer app version exists. The fragments list is
 * filled once in initData and serves as the pager's data. Its order (0 shelf, 1 store, 2 hot, 3
 * mine) must match both the button array in onPageSelected and the indexes used by the four check
 * handlers. initView must run before initData, because initData uses the views that ButterKnife
 * binds.
 */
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
import com.cynezo.yuekan.BuildInfo;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.view.popupwindow.UpdatePopup;

import org.json.JSONObject;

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

    /**
     * Built once in initData. TabAdapter returns these same instances by position, so index i here
     * is page i of the pager.
     */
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
        // With any stored value other than 2, the hot tab uses tab id 1. Rank id 0 lets the server
        // choose the first rank type.
        fragments.add(RankingFragment.newInstance(sex == 2 ? 2 : 1, 0));
        fragments.add(new MineFragment());

        // With 4 pages this is a limit of 3, so every page stays alive and none is rebuilt when
        // the user switches tabs.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This array is indexed by page position. It must list the buttons in the same
                // order as the fragments list, or a swipe would check the wrong button.
                RadioButton[] tabs = {mRadioBookShelf, mRadioBookStore, mRadioBookHot, mRadioMine};
                tabs[position].setChecked(true);
            }
        });
        // Checks the shelf button at start, so page 0 and its button begin in step.
        mRadioBookShelf.setChecked(true);
        checkUpdate();
    }

    /** Offers the server's newer version once: UpdatePopup's cancel stores false under the version name. */
    private void checkUpdate() {
        Api.getConfig(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONObject result = JsonUtil.getJSONObject(object, "ResultData");
                String version = JsonUtil.getString(result, "version_name");
                // The popup shows only when all three hold. For example, a server code of 12
                // against a local code of 11, with no stored value for that version name (so the
                // default true applies), and the activity not finishing.
                if (JsonUtil.getInt(result, "version_code") > BuildInfo.VERSION_CODE
                        && YueKan.getConfig().getBoolean(version, true) && !isFinishing()) {
                    UpdatePopup.showUpdateDialog(HomeActivity.this, version,
                            JsonUtil.getString(result, "version_desc"), JsonUtil.getString(result, "url"));
                }
            }

            // A failed config request shows nothing and is not retried.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Each handler reacts only to the button becoming checked, since unchecking the old button
     * also fires. Passing false jumps to the page without scrolling through the pages in between.
     */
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

    /**
     * Serves the prebuilt fragments rather than creating new ones in getItem. The page count comes
     * from the list size.
     */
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
