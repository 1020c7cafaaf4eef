/*
 * Keeps two lists of works in memory: the shelf under key "works" and the records under key
 * "records". Each list is loaded lazily from a JSON array in preferences and written back whole
 * after every change. getAll and getRecords return the cached list itself, so each change edits
 * that list in place and then calls write; trimCache drops both lists so the next call reads
 * preferences again. Shelf changes also reach the server: add calls Api.sync, remove posts
 * /user/shelf_delete, and refresh merges the server's entries and stores its time. write stores
 * the progress fields read_order, read_cid, read_pos and read_time, and parse reads them back.
 */
package com.cynezo.yuekan.shelf;

import android.content.Context;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shelf (works the user keeps, newest first) and the reading records (every work read, with
 * its progress), kept in prefs "shelf". A change of the shelf posts EventBus 10014.
 */
public final class ShelfManager {

    /**
     * The value of what in the Message that post() sends.
     */
    public static final int SHELF_CHANGED = 10014;

    /**
     * Null until first read, and null again after trimCache.
     */
    private static List<Work> shelf;
    private static List<Work> records;

    private ShelfManager() {
    }

    public static synchronized List<Work> getAll() {
        // The load runs under the class lock, so two first callers share one list object instead
        // of each reading preferences.
        if (shelf == null) {
            shelf = read("works");
        }
        return shelf;
    }

    public static boolean contains(int wid) {
        return find(getAll(), wid) != null;
    }

    /** Puts the work first on the shelf (replacing its old entry) and sends the shelf to the server. */
    public static void add(Context context, Work work) {
        List<Work> works = getAll();
        // Any older entry with the same id is dropped first. If there is none, find gives null and
        // ArrayList.remove(null) changes nothing. The work then goes to index 0, so adding it
        // again moves it to the top.
        works.remove(find(works, work.id));
        works.add(0, work);
        write("works", works);
        Api.sync(null);
        post();
    }

    /** Takes the works off the shelf, here and on the server. */
    public static void remove(Context context, List<Integer> wids) {
        List<Work> works = getAll();
        // The loop runs backwards so that removing index i doesn't shift entries not yet checked.
        // For example, from [5, 7, 9] with wids [7, 9], 9 goes first, then 7.
        for (int i = works.size() - 1; i >= 0; i--) {
            if (wids.contains(works.get(i).id)) {
                works.remove(i);
            }
        }
        write("works", works);
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wids", new JSONArray(wids));
        // Both callbacks are empty, so the local removal stands whatever the server answers.
        ApiClient.getInstance().post("/user/shelf_delete", ApiClient.buildParams("/user/shelf_delete", ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                    }
                });
        // Posted right after the request is subscribed, without waiting for a reply.
        post();
    }

    /** The work ids on the shelf. */
    public static List<Integer> getIds() {
        // The ids come in shelf order, newest first.
        List<Integer> ids = new ArrayList<>();
        for (Work work : getAll()) {
            ids.add(work.id);
        }
        return ids;
    }

    /**
     * This uses the same move-to-front as add, so the records run from most recently saved. It
     * posts no event; ReadHistoryActivity rereads the records in onResume.
     */
    public static synchronized void saveRecord(Work work) {
        List<Work> list = getRecords();
        list.remove(find(list, work.id));
        list.add(0, work);
        write("records", list);
    }

    public static boolean hasReadRecord(int wid) {
        return find(getRecords(), wid) != null;
    }

    /** The reading record of the work, else its shelf entry, else null. */
    public static Work getWork(int wid) {
        Work work = find(getRecords(), wid);
        return work != null ? work : find(getAll(), wid);
    }

    /** Drops what is held in memory (reloaded from prefs when next needed) and Glide's memory cache. */
    public static synchronized void trimCache(Context context) {
        // Lists handed out before this call are no longer the cached ones, and later writes don't
        // include edits made to them.
        shelf = null;
        records = null;
        Glide.get(context).clearMemory();
    }

    /**
     * Adds the works of the user's shelf on the server changed after shelfTime, then stores the
     * server's time as "shelfTime" in prefs "app".
     */
    public static void refresh(Context context, int shelfTime) {
        Api.getShelf(shelfTime, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                // Unless ServerNo is "SN000" and status is 1, it returns leaving both the shelf
                // and shelfTime unchanged.
                if (!"SN000".equals(JsonUtil.getString(json, "ServerNo")) || JsonUtil.getInt(result, "status") != 1) {
                    return;
                }
                List<Work> works = getAll();
                JSONArray lists = JsonUtil.getJSONArray(result, "lists");
                // The loop starts at the last item and inserts each one at index 0, which keeps
                // the server's order at the top: [A, B, C] ends up as A, B, C ahead of the older
                // entries. Works already on the shelf are skipped, not updated. If lists is null,
                // i starts at -1, so nothing is added, but the shelf is still written and the time
                // stored.
                for (int i = lists == null ? -1 : lists.length() - 1; i >= 0; i--) {
                    Work work = parse(JsonUtil.getJSONObject(lists, i));
                    if (find(works, work.id) == null) {
                        works.add(0, work);
                    }
                }
                write("works", works);
                SpUtil.put("app", "shelfTime", JsonUtil.getInt(result, "time"));
                post();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    public static synchronized List<Work> getRecords() {
        if (records == null) {
            records = read("records");
        }
        return records;
    }

    /**
     * A linear search that returns the first work with a matching id, or null.
     */
    private static Work find(List<Work> works, int wid) {
        for (Work work : works) {
            if (work.id == wid) {
                return work;
            }
        }
        return null;
    }

    private static void post() {
        // Only what is set; listeners tell shelf changes apart by SHELF_CHANGED.
        Message message = Message.obtain();
        message.what = SHELF_CHANGED;
        EventBus.getDefault().post(message);
    }

    private static List<Work> read(String key) {
        List<Work> works = new ArrayList<>();
        JSONArray array = null;
        try {
            // If the stored text doesn't parse as a JSON array, the exception is swallowed, array
            // stays null and the result is an empty list.
            array = new JSONArray(SpUtil.getString(SpUtil.getPreferences("shelf"), key));
        } catch (org.json.JSONException ignored) {
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            works.add(parse(array.optJSONObject(i)));
        }
        return works;
    }

    /** A work with its reading progress, as stored here and as the server's shelf sends it. */
    private static Work parse(JSONObject json) {
        Work work = BeanParser.parseWork(json);
        // The progress fields are read here under the same names that write uses.
        work.readChapterOrder = JsonUtil.getInt(json, "read_order");
        work.readChapterId = JsonUtil.getInt(json, "read_cid");
        work.readChapterPos = JsonUtil.getInt(json, "read_pos");
        work.lastReadTime = JsonUtil.getInt(json, "read_time");
        return work;
    }

    private static void write(String key, List<Work> works) {
        // Every call rewrites the whole array under key in prefs "shelf", so each save costs time
        // in proportion to the list length.
        JSONArray array = new JSONArray();
        for (Work work : works) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "wid", work.id);
            JsonUtil.put(json, "title", work.title);
            JsonUtil.put(json, "cover", work.cover);
            JsonUtil.put(json, "author", work.author);
            JsonUtil.put(json, "description", work.description);
            JsonUtil.put(json, "category", work.category);
            JsonUtil.put(json, "chapter_count", work.chapterCount);
            JsonUtil.put(json, "finish_state", work.finishState);
            JsonUtil.put(json, "read_order", work.readChapterOrder);
            JsonUtil.put(json, "read_cid", work.readChapterId);
            JsonUtil.put(json, "read_pos", work.readChapterPos);
            JsonUtil.put(json, "read_time", work.lastReadTime);
            array.put(json);
        }
        SpUtil.put("shelf", key, array.toString());
    }
}
