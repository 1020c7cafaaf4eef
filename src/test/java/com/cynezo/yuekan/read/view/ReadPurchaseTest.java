/*
 * Checks how ReadView handles chapters that must be bought, with accounts logged in through
 * loggedInEarlier and StandInServer deciding each purchase. open starts the reader through
 * ReadActivityTest's helpers and waits only until the page leaves LOADING, because a locked
 * chapter settles on a sale or recharge status rather than SUCCESS. tap draws the page and taps
 * the centre of one of the controller's rectangles, and bought asks the server which chapters the
 * user owns. The tests cover buying with balance, the recharge path, auto-buy and switching it
 * off, and the batch-buy page's JS bridge buying two chapters.
 */
package com.cynezo.yuekan.read.view;

import static com.cynezo.yuekan.YueKanStartTest.loggedInEarlier;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.view.webview.BoyiWebWidget;
import com.cynezo.yuekan.common.view.webview.WebJsBridge;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.read.MultiBuyActivity;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.read.ReadActivityTest;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.user.setting.BookStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Paid chapters in the reader, opened as the catalog opens it; the server decides on the balance. */
@RunWith(RobolectricTestRunner.class)
public class ReadPurchaseTest {

    private ReadActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** The reader at chapter cid of book wid, as CatalogActivity opens it, once the chapter has come. */
    private ReadView open(int wid, int cid) throws Exception {
        activity = ReadActivityTest.start(ReadActivityTest.fromCatalog(wid, cid));
        ReadView view = activity.findViewById(R.id.readView);
        // LOADING is the only status waited past, so CHAPTER_AND_MORE and RECHARGE count as the
        // chapter having arrived.
        waitFor(() -> view.getCurrentChapterId() == cid && view.getCurrentPageStatus() != PageStatus.LOADING);
        return view;
    }

    /** A tap where the page now drawn has the given area. */
    private static void tap(ReadView view, RectF area) {
        // The page is drawn before the area's centre is read for the touch events.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
    }

    /** The chapter ids of the book that the server has as bought by the logged-in user. */
    private static JSONArray bought(int wid) throws Exception {
        // A one-element array lets the anonymous callback hand back its result, and waitFor polls
        // until onSuccess sets it; onFailure sets nothing, so after a failed call the array stays
        // null and the poll goes on.
        final JSONArray[] lists = new JSONArray[1];
        Api.getBoughtChapters(wid, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The chapter ids sit under ResultData, in lists, in the server's reply.
                lists[0] = JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "ResultData"), "lists");
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        waitFor(() -> lists[0] != null);
        return lists[0];
    }

    @Test
    public void buysTheChapterWithBalance() throws Exception {
        loggedInEarlier("13800000001");
        ReadView view = open(2, 205);
        // Only the opening lines and the sale panel until the server has the purchase.
        assertEquals(PageStatus.CHAPTER_AND_MORE, view.getCurrentPageStatus());
        // The server is asked before the tap, so the later check shows the purchase was recorded
        // there.
        assertFalse(bought(2).toString().contains("205"));

        // With enough balance, tapping buyAllRect buys the chapter and the page moves on to
        // SUCCESS with the full text.
        tap(view, view.controller.buyAllRect);
        waitFor(() -> view.getCurrentPageStatus() == PageStatus.SUCCESS);
        assertTrue(bought(2).toString().contains("205"));
        assertEquals(205, view.getCurrentChapterId());
    }

    @Test
    public void tooLittleBalanceLeadsToRecharge() throws Exception {
        loggedInEarlier();
        // The default logged-in account lacks the balance for chapter 104, so the page shows
        // RECHARGE instead of the sale panel.
        ReadView view = open(1, 104);
        assertEquals(PageStatus.RECHARGE, view.getCurrentPageStatus());

        // The same buy area now starts RechargeActivity carrying wid and cid, and the page stays
        // on RECHARGE.
        tap(view, view.controller.buyAllRect);
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1, recharge.getIntExtra("wid", 0));
        assertEquals(104, recharge.getIntExtra("cid", 0));
        assertEquals(PageStatus.RECHARGE, view.getCurrentPageStatus());
    }

    @Test
    public void autoBuyBuysTheLockedChapter() throws Exception {
        loggedInEarlier("13800000001");
        ReadView view = open(1, 106);
        assertEquals(PageStatus.CHAPTER_AND_MORE, view.getCurrentPageStatus());

        // autoPayRect buys this chapter and also turns on auto-buy for book 1 in BookStore.
        tap(view, view.controller.autoPayRect);
        waitFor(() -> view.getCurrentPageStatus() == PageStatus.SUCCESS);
        assertTrue(bought(1).toString().contains("106"));
        assertTrue(BookStore.isAutoBuy(1));
        // Turned off again in the reader's settings: off for the book too.
        activity.findViewById(R.id.autoPayButton).performClick();
        assertFalse(BookStore.isAutoBuy(1));
    }

    @Test
    public void batchBuyPageBuysTheRange() throws Exception {
        loggedInEarlier("13800000001");
        ReadView view = open(2, 203);
        // buyChapterRect starts MultiBuyActivity rather than buying at once, and its recorded
        // intent is built into a real activity to drive that page.
        tap(view, view.controller.buyChapterRect);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiBuyActivity.class.getName(), open.getComponent().getClassName());
        MultiBuyActivity page = Robolectric.buildActivity(MultiBuyActivity.class, open).setup().get();
        // The web widget is the first child of contentLayout, and its JS bridge is called directly
        // as the page's script would call it.
        BoyiWebWidget web = (BoyiWebWidget) ((ViewGroup) page.findViewById(R.id.contentLayout)).getChildAt(0);
        WebJsBridge bridge = web.getJsAndroid();

        // The page's buy button, for this chapter and the next.
        bridge.buyChapters(open.getIntExtra("wid", 0), open.getIntExtra("cid", 0), 2);
        // The batch page finishes once the purchase is done, which is the wait before asking the
        // server.
        waitFor(page::isFinishing);
        JSONArray bought = bought(2);
        assertTrue(bought.toString(), bought.toString().contains("203") && bought.toString().contains("204"));
        // The reader behind it must then show chapter 203 in full.
        waitFor(() -> view.getCurrentPageStatus() == PageStatus.SUCCESS);
    }
}
