/*
 * Caches chapters one request at a time. Each callback starts the next step, so ids are handled in
 * list order and only one request is in flight per run. Both entry points end in cacheNext, which
 * skips cached ids, fetches one chapter and repeats from the next index. The static isCaching flag
 * is shared by all runs: set when a run starts and cleared only when some run reaches its end.
 */
package com.cynezo.yuekan.read;

import android.os.Message;
import android.text.TextUtils;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.db.ChapterSource;
import com.cynezo.yuekan.read.view.ContentFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 章节缓存: downloads chapter texts into the work's ChapterSource in the background, one after
 * another, skipping chapters already cached. Locked chapters are not given and stay uncached. When
 * done it posts EventBus message 10020 with the work id.
 */
public class ChapterCache {
    /**
     * True from the start of a run until its end. Nothing else resets it.
     */
    public static boolean isCaching;

    /**
     * Every chapter of the catalog stored for the work.
     */
    public static void cacheBook(int wid) {
        List<Chapter> catalog = new ArrayList<>();
        // The ids come from the locally stored catalog, so a catalog that was never stored gives
        // an empty list and posts the done message at once.
        ChapterSource.get(YueKan.getApplication(), wid).loadCatalog(catalog);
        List<Integer> ids = new ArrayList<>();
        for (Chapter chapter : catalog) {
            ids.add(chapter.id);
        }
        cacheChapters(wid, ids);
    }

    public static void cacheChapters(int wid, List<Integer> chapterIds) {
        isCaching = true;
        // A copy of the ids, so later changes to the caller's list do not affect this run.
        cacheNext(ChapterSource.get(YueKan.getApplication(), wid), wid, new ArrayList<>(chapterIds), 0);
    }

    private static void cacheNext(final ChapterSource source, final int wid, final List<Integer> ids, int from) {
        // Cached means non-empty stored content. For example, with ids [4,5,6] where 4 and 5 are
        // cached, from moves to 2 and only chapter 6 is requested.
        while (from < ids.size() && !TextUtils.isEmpty(source.getContent(ids.get(from)))) {
            from++;
        }
        // Also reached straight away for an empty id list.
        if (from >= ids.size()) {
            isCaching = false;
            Message done = Message.obtain(null, 10020);
            done.obj = wid;
            EventBus.getDefault().post(done);
            return;
        }
        final int index = from;
        Api.getChapterContent(wid, ids.get(index), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply with another code stores nothing, and that chapter stays uncached.
                if ("SN000".equals(JsonUtil.getString(response, "ServerNo"))) {
                    source.saveContent(ids.get(index), ContentFormatter.format(
                            JsonUtil.getString(JsonUtil.getJSONObject(response, "ResultData"), "content")));
                }
                cacheNext(source, wid, ids, index + 1);
            }

            @Override
            public void onFailure(String msg) {
                // A failed request skips the chapter rather than stopping the run. It will be
                // requested again by a later run.
                cacheNext(source, wid, ids, index + 1);
            }
        });
    }
}
