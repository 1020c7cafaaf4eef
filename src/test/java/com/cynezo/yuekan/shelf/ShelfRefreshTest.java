package com.cynezo.yuekan.shelf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/** EventBus 10000 (handled by YueKan) brings the books of the user's shelf on the server. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRefreshTest {

    private static final String PHONE = "13800000002";

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The phone login of an earlier session, stored as the app stores it (the SMS code read from the server's log). */
    private static void loggedInEarlier() throws Exception {
        final boolean[] sent = new boolean[1];
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            Api.sendAuthCode(PHONE, 1, new ResponseCallback() {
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
        Matcher code = Pattern.compile("SMS\\] " + PHONE + " type 1: (\\d+)").matcher(log.toString());
        assertTrue(log.toString(), code.find());
        JSONObject params = new JSONObject().put("phone", PHONE).put("code", code.group(1));
        String body = ApiClient.getInstance().post("/user/phone_login",
                ApiClient.buildParams("/user/phone_login", ApiClient.encode(params))).blockingFirst();
        JSONObject login = JsonUtil.getJSONObject(JsonUtil.parse(body), "ResultData");
        int uid = JsonUtil.getInt(login, "uid");
        SpUtil.put("app", "lastId", uid);
        SpUtil.put("user" + uid, "token", JsonUtil.getString(login, "token"));
        SpUtil.put("user" + uid, "tokenTime", JsonUtil.getInt(login, "token_time"));
        SpUtil.put("user" + uid, "isVisitor", false);
        YueKan.getAppUser().reload();
    }

    private static boolean onShelf(String title) {
        for (Work work : ShelfManager.getAll()) {
            if (title.equals(work.title)) return true;
        }
        return false;
    }

    @Test
    public void message10000RefreshesShelfFromServer() throws Exception {
        StandInServer.start();
        loggedInEarlier();
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        assertTrue(ShelfManager.getAll().isEmpty());

        Message message = Message.obtain();
        message.what = 10000;
        EventBus.getDefault().post(message);
        waitFor(() -> onShelf("星河邮差"));
        assertTrue(SpUtil.getInt("app", "shelfTime") > 0);
    }
}
