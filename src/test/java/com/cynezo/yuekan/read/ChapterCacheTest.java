package com.cynezo.yuekan.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.db.ChapterSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Caching a whole book from its stored catalog: the free chapters are kept, the locked ones are not given. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCacheTest {

    private Message done;

    @Subscribe
    public void onEvent(Message message) {
        done = message;
    }

    @Test
    public void cachesTheFreeChaptersOfABook() throws Exception {
        StandInServer.start();
        ChapterSource source = ChapterSource.get(YueKan.getApplication(), 1);
        List<Chapter> catalog = new ArrayList<>();
        for (int id = 101; id <= 106; id++) {
            Chapter chapter = new Chapter();
            chapter.id = id;
            catalog.add(chapter);
        }
        source.saveCatalog(catalog);
        EventBus.getDefault().register(this);

        ChapterCache.cacheBook(1);
        assertTrue(ChapterCache.isCaching);
        for (int i = 0; i < 250 && done == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(this);
        assertEquals(10020, done.what);
        assertEquals(1, done.obj);
        assertFalse(ChapterCache.isCaching);
        for (Chapter chapter : catalog) {
            assertEquals(chapter.id < 104, !source.getContent(chapter.id).isEmpty());
        }
    }
}
