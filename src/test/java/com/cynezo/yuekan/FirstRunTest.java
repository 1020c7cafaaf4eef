package com.cynezo.yuekan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.yuekan.home.HomeActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

/** The first start leads through the guide and the sex choice; later starts go home. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private static Intent splash() throws InterruptedException {
        // Granted before the activity is built, so SplashActivity finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // the "no ad" answer may come from another thread after the 3 s wait
        for (int i = 0; i < 250 && next == null; i++) {
            // Each pass moves the main looper's clock 4 s, past the 3 s wait, then sleeps 20 ms so
            // other threads can post back; after 250 passes, about 5 s of real time, next may
            // still be null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the string; null if none
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void guideThenSexThenHomeOnceOnly() throws Exception {
        StandInServer.start();
        Intent next = splash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = find(guide.getWindow().getDecorView());
        assertEquals(4, pager.getAdapter().getCount());
        // With four pages index 3 is the last, the one that holds the start button.
        pager.setCurrentItem(3, false);
        // Runs the work the page change posted before the button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        withText(pager, "立即体验").performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SexSelectActivity.class.getName(), next.getComponent().getClassName());

        Activity sex = Robolectric.buildActivity(SexSelectActivity.class, next).setup().get();
        YueKanStartTest.clicksOpen();
        sex.findViewById(R.id.girl).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(sex).getNextStartedActivity().getComponent().getClassName());

        // This second splash() shares the application state left by the first run, so now the next
        // screen must be HomeActivity.
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
    }

    /**
     * Depth-first search for the first ViewPager in the tree; null if there is none.
     */
    private static ViewPager find(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = find(((ViewGroup) view).getChildAt(i));
            if (pager != null) return pager;
        }
        return null;
    }
}
