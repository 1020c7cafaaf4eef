package com.cynezo.yuekan.common.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.ranking.RankingListActivity;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.user.listener.JsPayListener;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * What the web pages (store, rankings, recharge...) call as window.android.*: open a book's page,
 * the reader, the rankings, login or recharge, pay, and buy chapters. A page calls on a WebView
 * thread, so every call does its work on the main thread.
 */
public class WebJsBridge {

    private Activity activity;
    private JsPayListener payListener;

    /** The bridge of webWidget's pages; screens open from activity. */
    public WebJsBridge(Activity activity, BoyiWebWidget webWidget) {
        this.activity = activity;
    }

    /** The screen hosting a pay page (RechargeActivity, MonthVipRechargeActivity) takes the pay calls. */
    public void setPayListener(JsPayListener payListener) {
        this.payListener = payListener;
    }

    /** A book's page. */
    @JavascriptInterface
    public void openWork(final int wid) {
        start(new Intent(activity, WorkDetailActivity.class).putExtra("wid", wid));
    }

    /** The reader at a chapter of the book (chapterId 0: where the reader stopped last). */
    @JavascriptInterface
    public void openReader(int wid, int chapterId) {
        Work work = new Work();
        work.id = wid;
        work.readChapterId = chapterId;
        // Opened with only ids, the reader loads the book's info and finds the chapter by id.
        start(new Intent(activity, ReadActivity.class).putExtra("work", work).putExtra("type", ReadActivity.TYPE_SHELF));
    }

    /** The rankings: pageType 1 male, 2 female; rankType the list to show. */
    @JavascriptInterface
    public void openRanking(int pageType, int rankType) {
        start(new Intent(activity, RankingListActivity.class).putExtra("page_type", pageType).putExtra("rank_type", rankType));
    }

    @JavascriptInterface
    public void login() {
        start(new Intent(activity, LoginActivity.class));
    }

    /** Recharge needs a user: without one the login screen opens instead. */
    @JavascriptInterface
    public void recharge() {
        start(new Intent(activity, YueKan.getAppUser().isLogin() ? RechargeActivity.class : LoginActivity.class));
    }

    /**
     * A pay request: the arguments of JsPayListener.onPay, parameter as JSON text. Ignored when the
     * screen takes no pay calls.
     */
    @JavascriptInterface
    public void pay(final int payType, final int card, final double integral, final int bonus, final String parameter) {
        if (payListener == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payListener.onPay(payType, card, integral, bonus, JsonUtil.parse(parameter));
            }
        });
    }

    /**
     * The multi-buy page's purchase: count chapters of book wid from chapter id from, posted as
     * message 10021 for MultiBuyActivity, which buys them.
     */
    @JavascriptInterface
    public void buyChapters(int wid, int from, int count) {
        JSONObject range = JsonUtil.newObject();
        JsonUtil.put(range, "wid", wid);
        JsonUtil.put(range, "from", from);
        JsonUtil.put(range, "count", count);
        EventBus.getDefault().post(Message.obtain(null, 10021, range));
    }

    private void start(final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
