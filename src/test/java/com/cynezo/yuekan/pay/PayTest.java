package com.cynezo.yuekan.pay;

import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.view.webview.WebJsBridge;
import com.cynezo.yuekan.common.view.webview.WebJsBridgeTest;
import com.cynezo.yuekan.user.LoginAndAccountTest;
import com.cynezo.yuekan.user.monthvip.MonthVipActivity;
import com.mirotro.yuekan.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Recharge and monthly VIP as the pay pages ask for them: the gateway leaves every payment unpaid, and a VIP bought
 * from the balance is decided by the server. Each test is a fresh visitor (balance 0).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * False at the start of each test, since JUnit makes a new instance for each one; onEvent sets
     * it once the user's info has loaded.
     */
    private boolean userLoaded;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        LoginAndAccountTest.loginVisitor();
    }

    @Subscribe
    public void onEvent(Message message) {
        // The or-assignment keeps the flag true once an INFO_LOADED message has come; other
        // Message events leave it as it is.
        userLoaded |= message.what == AppUser.INFO_LOADED;
    }

    /**
     * Reads the tip view of the toast's own layout; with no toast shown yet it gives "", so the
     * waits compare against empty text instead of failing.
     */
    private static String toastText() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip)).getText().toString();
    }

    /** The page's window.android of a pay screen. */
    private static WebJsBridge page(Activity activity) {
        return (WebJsBridge) shadowOf(WebJsBridgeTest.findWebView(activity.getWindow().getDecorView())).getJavascriptInterface("android");
    }

    /** The user's info as the server now tells it. */
    private AppUser serverUser() throws Exception {
        // Registered only around the refresh, so this test object receives the INFO_LOADED message
        // and no later events.
        EventBus.getDefault().register(this);
        YueKan.getAppUser().refresh();
        waitFor(() -> userLoaded);
        EventBus.getDefault().unregister(this);
        return YueKan.getAppUser();
    }

    /** The pay gateway that screen opened: the user says "paid", the gateway answers unpaid. */
    private static void payAtTheGateway(Activity screen) throws InterruptedException {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), gateway.getComponent().getClassName());

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, gateway).setup().get();
        // Waits past any ProgressDialog for the alert dialog; its positive button stands for the
        // user saying "paid".
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pay::isFinishing);
    }

    @Test
    public void unpaidRechargeCreditsNothing() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        page(recharge).pay(1, 1, 9.9, 0, "{}");
        payAtTheGateway(recharge);
        assertEquals("充值失败!!!", toastText());
        assertFalse(recharge.isFinishing());
        // Still 0, the visitor's starting balance, so nothing was credited.
        assertEquals(0, serverUser().money);
    }

    @Test
    public void unpaidMonthVipGrantsNothing() throws Exception {
        MonthVipRechargeActivity recharge = Robolectric.buildActivity(MonthVipRechargeActivity.class).setup().get();
        page(recharge).pay(1, 1, 12, 1, "{}");
        payAtTheGateway(recharge);
        assertEquals("包月支付失败!!!", toastText());
        assertFalse(recharge.isFinishing());
        assertEquals(0, serverUser().monthVipExpireTime);
    }

    @Test
    public void monthVipFromBalance() throws Exception {
        // Sets the balance in the server's record directly; a 12-yuan VIP leaves it at 0 below, so
        // 1200 counts as exactly 12 yuan.
        YueKanStartTest.changeServerUser(YueKan.getAppUser().userId, "money", 1200);
        MonthVipActivity vip = Robolectric.buildActivity(MonthVipActivity.class).setup().get();
        vip.findViewById(R.id.open).performClick();
        Intent next = shadowOf(vip).getNextStartedActivity();
        MonthVipRechargeActivity recharge = Robolectric.buildActivity(MonthVipRechargeActivity.class, next).setup().get();
        // With 3 as the first argument the screen finishes without opening the gateway, and the
        // price is taken from the balance.
        page(recharge).pay(3, 1, 12, 1, "{}");
        waitFor(recharge::isFinishing);
        assertEquals("包月支付成功!!!", toastText());
        TextView state = vip.findViewById(R.id.vipState);
        // The VIP screen is still alive behind the recharge screen; its label leaving "未开通包月"
        // shows that it has learned of the purchase.
        waitFor(() -> !"未开通包月".equals(state.getText().toString()));
        assertEquals(0, serverUser().money);
        // The expiry time is in seconds, hence currentTimeMillis divided by 1000.
        assertTrue(YueKan.getAppUser().monthVipExpireTime > System.currentTimeMillis() / 1000);
    }

    @Test
    public void monthVipWithTooLittleBalanceIsRefused() throws Exception {
        // One unit below the 1200 that the previous test spends in full, so the balance falls just
        // short of the price.
        YueKanStartTest.changeServerUser(YueKan.getAppUser().userId, "money", 1199);
        MonthVipRechargeActivity recharge = Robolectric.buildActivity(MonthVipRechargeActivity.class).setup().get();
        // the server charges its rule's price (12 yuan), not the page's
        page(recharge).pay(3, 1, 1, 1, "{}");
        waitFor(() -> "余额不足，请先充值".equals(toastText()));
        assertFalse(recharge.isFinishing());
        // The refused purchase leaves both the balance and the VIP expiry unchanged.
        assertEquals(1199, serverUser().money);
        assertEquals(0, YueKan.getAppUser().monthVipExpireTime);
    }
}
