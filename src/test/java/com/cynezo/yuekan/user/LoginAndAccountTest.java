/*
 * Runs LoginActivity, BindPhoneNumActivity, SignAndWelfareActivity and AccountActivity under
 * Robolectric against StandInServer. requestCode presses the get-code button while System.out is
 * captured, then reads the code from the line the server prints for that phone and type. login,
 * requestCode and loginVisitor build the logged-in states the tests start from, and loginVisitor
 * is public for other test classes. The test instance subscribes to EventBus during login, and
 * onEvent collects each posted Message.what in events for checking afterwards.
 */
package com.cynezo.yuekan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static com.cynezo.yuekan.YueKanStartTest.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.common.view.webview.WebJsBridgeTest;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.user.account.AccountActivity;
import com.cynezo.yuekan.user.account.VoucherHelpActivity;
import com.cynezo.yuekan.user.login.BindPhoneNumActivity;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.user.setting.SettingActivity;
import com.cynezo.yuekan.user.sign.SignAndWelfareActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * Phone login (the server issues the SMS code, checks it, and the app keeps the logged-in user) and
 * binding a visitor's phone, whose task reward TaskRewardDialog shows; the account screen's balances.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndAccountTest {

    /**
     * The server knows this phone as user 1002, whose nickname the login test checks.
     */
    private static final String PHONE = "13800000002";
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /**
     * This only receives events while the test has registered the instance on the default
     * EventBus.
     */
    @Subscribe
    public void onEvent(Message message) {
        events.add(message.what);
    }

    /** Asks the screen for a code and reads it where the stand-in server "sends" it: its log. */
    private static String requestCode(Activity activity, String phone, int type) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.phoneNum)).setText(phone);
        // A PrintStream with autoflush over a buffer collects everything printed while the button
        // is handled.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            activity.findViewById(R.id.getAuthCode).performClick();
            // The button turning disabled is taken as the sign that the server accepted the
            // request.
            waitFor(() -> !activity.findViewById(R.id.getAuthCode).isEnabled());
        } finally {
            // System.out is restored in finally, so a failing wait does not leave output captured.
            System.setOut(out);
        }
        // The expected line is "SMS] <phone> type <type>: <digits>". The tests use type 1 for
        // login and type 4 for binding, and group 1 holds the code.
        Matcher matcher = Pattern.compile("SMS\\] " + phone + " type " + type + ": (\\d+)").matcher(log.toString());
        assertTrue(log.toString(), matcher.find());
        return matcher.group(1);
    }

    /**
     * For a wrong code the helper sends "000000", or "111111" when the real code happens to be
     * "000000", so the code sent always differs from the real one.
     */
    static LoginActivity login(boolean rightCode) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = requestCode(activity, PHONE, 1);
        ((EditText) activity.findViewById(R.id.authCode)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        // login returns right after the click. Callers wait for the outcome themselves.
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        // Registering before the login starts ensures the events posted during it are recorded.
        EventBus.getDefault().register(this);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The log-out button is hidden while nobody is logged in.
        assertEquals(View.GONE, setting.findViewById(R.id.logOut).getVisibility());
        LoginActivity activity = login(true);
        waitFor(activity::isFinishing);
        // The instance is unregistered so it receives no further events.
        EventBus.getDefault().unregister(this);
        // the open screens hear 10000
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logOut).getVisibility());

        AppUser user = YueKan.getAppUser();
        assertTrue(user.isLogin());
        assertFalse(user.isVisitor);
        assertEquals(1002, user.userId);
        assertEquals("夜读人", user.nickname);
        // INFO_LOADED must be the first event received. 10000 may arrive anywhere in the list.
        assertEquals(AppUser.INFO_LOADED, (int) events.get(0));
        assertTrue(events.contains(10000));
    }

    @Test
    public void visitorsShelfGoesToTheAccountOnLogin() throws Exception {
        loginVisitor();
        Work work = new Work();
        work.id = 2;
        // The shelf starts from storage, where it is empty, so work 2 is the only book the visitor
        // adds.
        ShelfManager.trimCache(RuntimeEnvironment.getApplication()); // the device's shelf as stored: empty
        ShelfManager.add(RuntimeEnvironment.getApplication(), work);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.authCode)).setText(requestCode(activity, "13900000015", 1)); // a new account
        activity.findViewById(R.id.login).performClick();
        waitFor(activity::isFinishing);
        JSONObject shelf = server(cb -> Api.getShelf(0, cb));
        JSONArray lists = JsonUtil.getJSONArray(shelf, "lists");
        // Exactly one book, work 2, must be on the account's shelf.
        assertEquals(1, lists.length());
        assertEquals(2, JsonUtil.getInt(JsonUtil.getJSONObject(lists, 0), "wid"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity activity = login(false);
        // A refused code shows a toast, while the activity stays open and no user is logged in.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertFalse(YueKan.getAppUser().isLogin());
    }

    @Test
    public void platformSignInIsCancelled() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.wechat).performClick();
        assertEquals("已取消登录", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip)).getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(YueKan.getAppUser().isLogin());
    }

    /** A visitor, logged in as SplashActivity does it. */
    public static void loginVisitor() throws InterruptedException {
        // Api.login is called with no phone. Its reply carries uid, token and token_time.
        JSONObject reply = server(cb -> Api.login(cb));
        int uid = JsonUtil.getInt(reply, "uid");
        // lastId selects the user, and the token is stored under "user" + uid, for example "user5"
        // for uid 5. reload then reads these values back.
        SpUtil.put("app", "lastId", uid);
        SpUtil.put("user" + uid, "token", JsonUtil.getString(reply, "token"));
        SpUtil.put("user" + uid, "tokenTime", JsonUtil.getInt(reply, "token_time"));
        YueKan.getAppUser().reload();
    }

    @Test
    public void bindPhoneFromWelfareTaskShowsItsReward() throws Exception {
        loginVisitor();
        // the welfare page's bind task leads there
        SignAndWelfareActivity welfare = Robolectric.buildActivity(SignAndWelfareActivity.class).setup().get();
        ViewGroup tasks = welfare.findViewById(R.id.taskList);
        // The visitor has exactly one task, and its action leads to binding a phone.
        waitFor(() -> tasks.getChildCount() == 1);
        tasks.getChildAt(0).findViewById(R.id.action).performClick();
        Intent next = shadowOf(welfare).getNextStartedActivity();
        assertEquals(BindPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneNumActivity activity = Robolectric.buildActivity(BindPhoneNumActivity.class, next).setup().get();
        String code = requestCode(activity, "13900000009", 4);
        ((EditText) activity.findViewById(R.id.authCode)).setText(code);
        activity.findViewById(R.id.complete).performClick();
        // The test waits for a dialog that has a reward view, since other dialogs may come first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reward) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+100阅点", ((TextView) dialog.findViewById(R.id.reward)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(activity::isFinishing);
        // After confirming, the account's voucher balance must reach 100.
        waitFor(() -> YueKan.getAppUser().voucher == 100);
    }

    @Test
    public void accountShowsServerBalance() throws Exception {
        loginVisitor();
        // Local balances are saved as 999 and 99 so that seeing 0 proves the screen shows the
        // server's figures.
        YueKan.getAppUser().money = 999;
        YueKan.getAppUser().voucher = 99;
        YueKan.getAppUser().save();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView money = (TextView) activity.findViewById(R.id.money);
        waitFor(() -> "0".equals(money.getText().toString()));
        assertEquals("0", ((TextView) activity.findViewById(R.id.voucher)).getText().toString());

        activity.findViewById(R.id.recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.voucherBt).performClick();
        assertEquals(VoucherHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each of the two items opens BoyiWebActivity, whose WebView must load the matching log
        // page.
        for (int id : new int[] {R.id.rechargeItem, R.id.consumeItem}) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(id).performClick();
            BoyiWebActivity page = Robolectric.buildActivity(BoyiWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            String url = shadowOf(WebJsBridgeTest.findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
            assertTrue(url, url.contains(id == R.id.rechargeItem ? "/sc/account/recharge_log" : "/sc/account/consume_log"));
        }
    }
}
