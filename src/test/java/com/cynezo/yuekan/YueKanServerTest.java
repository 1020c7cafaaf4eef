package com.cynezo.yuekan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.server.StandInServer;

/** YueKan's user and chapter calls through Api and the app's AppUser against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YueKanServerTest {

    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @Subscribe
    public void onEvent(Message message) {
        events.add(message.what);
    }

    /** Calls the server and waits on the main looper for the reply. */
    private static JSONObject await(Consumer<ResponseCallback> call) throws InterruptedException {
        final JSONObject[] reply = new JSONObject[1];
        call.accept(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply[0] = json;
            }

            @Override
            public void onFailure(String msg) {
                reply[0] = JsonUtil.newObject();
            }
        });
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    /** A visitor login stored as SettingActivity stores it (lastId, token), then reloaded into the app's user. */
    private AppUser loginVisitor() throws InterruptedException {
        JSONObject result = JsonUtil.getJSONObject(await(Api::login), "ResultData");
        int uid = JsonUtil.getInt(result, "uid");
        SpUtil.put("app", "lastId", uid);
        SpUtil.put("user" + uid, "token", JsonUtil.getString(result, "token"));
        SpUtil.put("user" + uid, "tokenTime", JsonUtil.getInt(result, "token_time"));
        YueKan.getAppUser().reload();
        return YueKan.getAppUser();
    }

    @Test
    public void visitorLoginAndUserInfo() throws Exception {
        AppUser user = loginVisitor();
        assertTrue(user.isLogin());
        EventBus.getDefault().register(this);
        user.refresh();
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(this);
        assertEquals(AppUser.INFO_LOADED, (int) events.get(0));
        assertEquals("游客" + user.userId, user.nickname);
        assertTrue(user.isVisitor);

        AppUser again = AppUser.load(SpUtil.getInt(YueKan.getConfig(), "lastId"));
        assertEquals(user.userId, again.userId);
        assertEquals("游客" + user.userId, again.nickname);
        assertEquals(SpUtil.getString(SpUtil.getPreferences("user" + user.userId), "token"), again.token);

        // the same device gets the same visitor back
        assertEquals(user.userId, JsonUtil.getInt(JsonUtil.getJSONObject(await(Api::login), "ResultData"), "uid"));
    }

    @Test
    public void paidChapterRefusedWithoutBalance() throws Exception {
        JSONObject anonymous = await(cb -> Api.getChapterContent(1, 104, cb));
        assertEquals("SN004", JsonUtil.getString(anonymous, "ServerNo"));

        loginVisitor();
        JSONObject locked = await(cb -> Api.getChapterContent(1, 104, cb));
        assertEquals("SN031", JsonUtil.getString(locked, "ServerNo"));
        JSONObject result = JsonUtil.getJSONObject(locked, "ResultData");
        assertEquals(20, JsonUtil.getInt(JsonUtil.getJSONObject(result, "sell"), "chapter_price"));
        assertEquals(0, JsonUtil.getInt(JsonUtil.getJSONObject(result, "finance"), "money"));

        JSONObject buy = JsonUtil.getJSONObject(await(cb -> Api.buyChapter(1, 104, cb)), "ResultData");
        assertEquals(0, JsonUtil.getInt(buy, "status"));
        JSONObject bought = JsonUtil.getJSONObject(await(cb -> Api.getBoughtChapters(1, cb)), "ResultData");
        assertEquals(0, JsonUtil.getJSONArray(bought, "lists").length());

        JSONObject free = await(cb -> Api.getChapterContent(1, 101, cb));
        assertEquals("SN000", JsonUtil.getString(free, "ServerNo"));
        assertFalse(JsonUtil.getString(JsonUtil.getJSONObject(free, "ResultData"), "content").isEmpty());
    }
}
