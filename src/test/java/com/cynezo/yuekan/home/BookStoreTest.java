package com.cynezo.yuekan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.view.webview.WebJsBridgeTest;
import com.cynezo.yuekan.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The store tab's title bar: search opens the search screen, the library its web page, loaded again on each return. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

    @Test
    public void titleBarOpensSearchAndLibraryPage() throws Exception {
        StandInServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radioBookStore).performClick();
        // Runs the work posted by the tab click so that the store page has its view; position 1 of
        // the pager is the store page.
        shadowOf(Looper.getMainLooper()).idle();
        View store = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView();
        store.findViewById(R.id.textView).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        store.findViewById(R.id.library).performClick();
        // The intent is kept rather than checked by class, because the web screen below is built
        // from it.
        Intent library = shadowOf(home).getNextStartedActivity();

        ActivityController<BoyiWebActivity> controller = Robolectric.buildActivity(BoyiWebActivity.class, library).setup();
        WebView page = WebJsBridgeTest.findWebView(controller.get().getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://books.example/sc/category/library?uid="));
        // no share named: no share button
        assertNotEquals(View.VISIBLE, controller.get().findViewById(R.id.titleBarRightImage).getVisibility());
        // Loading some other URL first means that an equal URL after the restart can only come
        // from the screen loading the library page again.
        page.loadUrl("http://books.example/sc/other");
        // Takes the screen through a full stop and return, so that onRestart, onStart and onResume
        // all run.
        controller.pause().stop().restart().start().resume();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
