package com.cynezo.yuekan.common.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The left page covers the right one (use with reverse drawing order): the left page slides,
 * the right page stays in place underneath and brightens as it is uncovered.
 */
public class CoveragePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position > 0f && position < 1f) {
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * (1f - position));
        } else {
            page.setTranslationX(0f);
            page.setAlpha(1f);
        }
    }
}
