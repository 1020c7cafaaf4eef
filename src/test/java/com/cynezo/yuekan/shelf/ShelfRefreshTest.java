/*
 * Covers how the app's shelf is loaded and kept. Posting EventBus Message 10000 makes the app pull
 * the logged-in user's shelf from the server, along with each book's reading progress.
 * ShelfManager.add stores a book on the device and sends it to the server. trimCache and
 * low-memory callbacks drop the shelf held in memory, so the next read comes from storage.
 * onServerShelf asks the server directly and blocks until it answers, and the tests poll it
 * because the upload is asynchronous.
 */
package com.cynezo.yuekan.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.ShelfEditTest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * EventBus 10000 (handled by YueKan) brings the books of the user's shelf on the server with where the user read
 * them; low memory trims the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfRefreshTest {

    private static boolean onShelf(String title) {
        for (Work work : ShelfManager.getAll()) {
            if (title.equals(work.title)) return true;
        }
        return false;
    }

    @Test
    public void message10000RefreshesShelfFromServer() throws Exception {
        StandInServer.start();
        // The test starts from the stored shelf, with nothing held in memory from earlier tests.
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        // the shelf tab open before the login: its own pull finds no user
        RecyclerView list = ShelfEditTest.find(ShelfEditTest.shelf());
        YueKanStartTest.settle();
        YueKanStartTest.loggedInEarlier();
        assertTrue(ShelfManager.getAll().isEmpty());
        // read to chapter 303 (the third) of 星河邮差 on another device
        boolean[] synced = new boolean[1];
        // This records on the server that work 3 was read to chapter 303, without going through
        // the app's shelf.
        Api.syncReadProgress(3, 303, 1700000000, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                synced[0] = true;
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        YueKanStartTest.waitFor(() -> synced[0]);
        // Syncing alone does not change the list. Row 0 is still view type 0, the empty-shelf row.
        assertEquals(0, list.getAdapter().getItemViewType(0)); // still the empty shelf's row

        Message message = Message.obtain();
        message.what = 10000;
        EventBus.getDefault().post(message);
        // Only after the message does the book appear, so the pull is what brings it in.
        YueKanStartTest.waitFor(() -> onShelf("星河邮差"));
        assertTrue(SpUtil.getInt("app", "shelfTime") > 0);
        // Chapter 303 is the third chapter, so its zero-based order is 2.
        assertEquals("303 2", ShelfManager.getWork(3).readChapterId + " " + ShelfManager.getWork(3).readChapterOrder);
        assertEquals("星河邮差", ((TextView) YueKanStartTest.row(list, 0).findViewById(R.id.title)).getText().toString());
    }

    /** Whether the server's shelf of the logged-in user holds the work. */
    public static boolean onServerShelf(int wid) {
        // The request is built the same way the app builds one, for the path with an empty JSON
        // object. blockingFirst waits on the calling thread for the body.
        String body = ApiClient.getInstance().post("/user/shelf",
                ApiClient.buildParams("/user/shelf", ApiClient.encode(new JSONObject()))).blockingFirst();
        // The books are read from ResultData.lists and matched by their wid field.
        JSONArray lists = JsonUtil.getJSONArray(JsonUtil.getJSONObject(JsonUtil.parse(body), "ResultData"), "lists");
        for (int i = 0; i < lists.length(); i++) {
            if (JsonUtil.getInt(JsonUtil.getJSONObject(lists, i), "wid") == wid) return true;
        }
        return false;
    }

    @Test
    public void addedBookIsKeptAcrossStartsAndOnTheServer() throws Exception {
        StandInServer.start();
        // A phone number with no earlier account keeps the server's shelf empty, so work 1 can
        // only arrive there through this add.
        YueKanStartTest.loggedInEarlier("13800000013"); // a new user: the server's shelf starts empty
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        Work work = new Work();
        work.id = 1;
        work.title = "雾港夜行";
        work.readChapterId = 102;
        work.readChapterPos = 30;
        ShelfManager.add(RuntimeEnvironment.getApplication(), work);

        // a new start reads the shelf from storage
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        Work kept = ShelfManager.getAll().get(0);
        assertEquals("1 雾港夜行 102 30", kept.id + " " + kept.title + " " + kept.readChapterId + " " + kept.readChapterPos);
        // The upload to the server finishes later, so the test polls until work 1 appears there.
        YueKanStartTest.waitFor(() -> onServerShelf(1));
    }

    @Test
    public void lowMemoryDropsTheShelfHeldInMemory() {
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        // After trimCache the shelf is read from storage, and it does not hold work 7.
        assertFalse(ShelfManager.contains(7));
        SpUtil.put("shelf", "works", "[{\"wid\":7,\"title\":\"新书\"}]");
        // Writing storage directly is not seen while the shelf is held in memory.
        assertFalse(ShelfManager.contains(7));

        // A low-memory trim drops the memory copy, so the next contains reads storage again and
        // finds work 7.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(ShelfManager.contains(7));
    }
}
