package com.cynezo.yuekan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.HomeActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/** YueKan's start as its users start it: LoadActivity, SplashActivity, then HomeActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class YueKanStartTest {

    private static final String PHONE = "13800000002";

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The ResultData of a server call, once it has come. */
    public static JSONObject server(Consumer<ResponseCallback> call) throws InterruptedException {
        final JSONObject[] reply = new JSONObject[1];
        call.accept(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply[0] = JsonUtil.getJSONObject(json, "ResultData");
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Test code alone changes a user of the stand-in server: sets field of user uid's record and returns what it held. */
    public static Object changeServerUser(int uid, String field, Object value) throws Exception {
        Field users = Class.forName("standin.server.YueKanApi").getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(null)).get(uid);
        Field member = user.getClass().getDeclaredField(field);
        member.setAccessible(true);
        Object held = member.get(user);
        member.set(user, value);
        return held;
    }

    /** Runs the main looper until it has stayed idle a while: the replies to the requests in flight have come. */
    public static void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 10; ) {
            Thread.sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Every visible text under view, and the first WebView's URL. */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof WebView) text.append(shadowOf((WebView) view).getLastLoadedUrl()).append('|');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Reopens ButterKnife's click guard: it is static, and an earlier test's click may have left it closed. */
    public static void clicksOpen() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** The list laid out on a tall screen, so that its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Row position of the list as the list binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    /** What tab position's page shows. */
    private static String tab(HomeActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView() == null ? "" : texts(page.getView());
    }

    /** What the first row of tab position's list shows (bound as the list binds it). */
    private static String firstRow(HomeActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        RecyclerView list = page == null ? null : find(page);
        if (list == null || list.getAdapter().getItemCount() == 0) return "";
        return texts(row(list, 0));
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The phone login of an earlier session, stored as the app stores it (the SMS code read from the server's log). */
    public static void loggedInEarlier() throws Exception {
        loggedInEarlier(PHONE);
    }

    /** The same for the user of that phone in the stand-in server's users. */
    public static void loggedInEarlier(String phone) throws Exception {
        final boolean[] sent = new boolean[1];
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            Api.sendAuthCode(phone, 1, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    sent[0] = true;
                }

                @Override
                public void onFailure(String msg) {
                }
            });
            waitFor(() -> sent[0]);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("SMS\\] " + phone + " type 1: (\\d+)").matcher(log.toString());
        assertTrue(log.toString(), code.find());
        JSONObject params = new JSONObject().put("phone", phone).put("code", code.group(1));
        String body = ApiClient.getInstance().post("/user/phone_login",
                ApiClient.buildParams("/user/phone_login", ApiClient.encode(params))).blockingFirst();
        JSONObject login = JsonUtil.getJSONObject(JsonUtil.parse(body), "ResultData");
        int uid = JsonUtil.getInt(login, "uid");
        SpUtil.put("app", "lastId", uid);
        SpUtil.put("user" + uid, "token", JsonUtil.getString(login, "token"));
        SpUtil.put("user" + uid, "tokenTime", JsonUtil.getInt(login, "token_time"));
        SpUtil.put("user" + uid, "isVisitor", false);
        YueKan.getAppUser().reload();
        SpUtil.put(YueKan.getConfig(), "sex", 1);
    }

    @Test
    public void loadSplashThenHomeWithItsTabs() throws Exception {
        StandInServer.start();
        loggedInEarlier();

        // LoadActivity asks for its permissions; the user allows them and the "no ad" leads on.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(load).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        load.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(load.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // shelf: the book the user keeps on the server's shelf
        waitFor(() -> firstRow(home, 0).contains("星河邮差"));
        // store: the store page of the user
        home.findViewById(R.id.radioBookStore).performClick();
        waitFor(() -> tab(home, 1).contains("http://books.example/sc/index/index?uid="));
        // hot: the ranking's types from the server, the first one first
        home.findViewById(R.id.radioBookHot).performClick();
        waitFor(() -> firstRow(home, 2).contains("人气榜"));
        // mine: the user's info from the server
        home.findViewById(R.id.radioMine).performClick();
        waitFor(() -> tab(home, 3).contains("夜读人"));
    }
}
