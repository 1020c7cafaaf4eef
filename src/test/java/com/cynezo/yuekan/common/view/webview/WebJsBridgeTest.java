/*
 * Drives the JavaScript interface that a web screen's WebView registers under the name "android",
 * calling its methods straight from Java and checking which activity each call starts and what
 * extras it carries. Each test gets a new VoucherHelpActivity in setUp. bridge() finds the first
 * WebView under a screen's decor view and fetches the interface object that Robolectric's shadow
 * recorded for it. next() takes the activity's next started intent and checks its target class, so
 * the order of calls to it must match the order in which the bridge starts screens.
 */
package com.cynezo.yuekan.common.view.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseWebViewActivity;
import com.cynezo.yuekan.pay.MonthVipRechargeActivity;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.ranking.RankingListActivity;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.user.account.VoucherHelpActivity;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;
import com.mirotro.yuekan.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A web page's window.android calls, made on a web screen as its page would make them. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

    private VoucherHelpActivity activity;
    private WebJsBridge page;

    @Before
    public void setUp() {
        page = bridge(activity = Robolectric.buildActivity(VoucherHelpActivity.class).setup().get());
    }

    /**
     * The cast holds only if the screen registered a WebJsBridge under "android"; findWebView
     * gives null when the screen has no WebView at all.
     */
    private static WebJsBridge bridge(BaseWebViewActivity activity) {
        return (WebJsBridge) shadowOf(findWebView(activity.getWindow().getDecorView())).getJavascriptInterface("android");
    }

    /**
     * Each call takes one intent off the started queue, so a second call sees the intent started
     * after it; with none left, next is null and getComponent throws.
     */
    private Intent next(Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Depth-first search in child order that returns the first WebView it meets; it is public so
     * the store and pay tests can reuse it.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void pageOpensBookPage() {
        page.openWork(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("wid", 0));
    }

    @Test
    public void pageOpensReaderRankingsAndLogin() {
        page.openReader(2, 5);
        // ReadActivity gets the book as a parcelable Work rather than as int extras: openReader(2,
        // 5) gives work.id 2 and work.readChapterId 5.
        Work work = next(ReadActivity.class).getParcelableExtra("work");
        assertEquals(2, work.id);
        assertEquals(5, work.readChapterId);
        page.openRanking(2, 3);
        Intent ranking = next(RankingListActivity.class);
        assertEquals(2, ranking.getIntExtra("page_type", 0));
        assertEquals(3, ranking.getIntExtra("rank_type", 0));
        page.login();
        next(LoginActivity.class);
    }

    /** Recharge asks for a login first; the pay pages' pay calls reach their screens, which create the order. */
    @Test
    public void rechargeAfterLoginAndPayCallsReachPayScreens() throws Exception {
        // With no login stored yet, recharge starts LoginActivity instead of the recharge screen.
        page.recharge();
        next(LoginActivity.class);
        StandInServer.start();
        YueKanStartTest.loggedInEarlier();
        page.recharge();
        // The recharge screen is built from the intent that the bridge started, so it gets
        // whatever extras recharge put there; the monthly VIP screen is built without an intent.
        BaseWebViewActivity[] screens = {Robolectric.buildActivity(RechargeActivity.class, next(RechargeActivity.class)).setup().get(),
                Robolectric.buildActivity(MonthVipRechargeActivity.class).setup().get()};
        for (final BaseWebViewActivity screen : screens) {
            bridge(screen).pay(1, 1, screen instanceof RechargeActivity ? 9.9 : 12, 1, "{}"); // rule 1's price
            // peek leaves the intent on the queue, so the get on the next line still finds it; the
            // wait covers the order request, whose reply runs on the main looper.
            YueKanStartTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(WXPayEntryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
