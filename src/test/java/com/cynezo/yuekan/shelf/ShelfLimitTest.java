/*
 * Checks the shelf limit on WorkDetailActivity's add button. shelfOf writes a shelf of a given
 * size straight into storage and calls trimCache, so ShelfManager reads the new shelf from
 * storage. With 100 books the add is refused and the shelf is unchanged. With 90 books a warning
 * comes first and then the add succeeds, giving 91. toasts joins the tip text of every toast shown
 * so far, so the checks can look at their order.
 */
package com.cynezo.yuekan.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.server.StandInServer;

/** The shelf limit where a book is added (work detail's "加书架"): none past 100, a warning from 90. */
@RunWith(RobolectricTestRunner.class)
public class ShelfLimitTest {

    private static void shelfOf(int count) throws Exception {
        JSONArray works = new JSONArray();
        for (int i = 0; i < count; i++) {
            // The wids start at 1000, so the generated books never include work 1, which the test
            // adds.
            works.put(new JSONObject().put("wid", 1000 + i).put("title", "书" + i));
        }
        SpUtil.put("shelf", "works", works.toString());
        // Clearing the cache makes the next read come from the array just written, not from an
        // older in-memory shelf.
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
    }

    private static String toasts() {
        StringBuilder text = new StringBuilder();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Each tip is followed by '|', for example "a|b|". This lets endsWith check the last
            // two toasts in order.
            text.append(((TextView) toast.getView().findViewById(R.id.tip)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void fullShelfRefusesAndNearlyFullWarns() throws Exception {
        StandInServer.start();
        YueKanStartTest.clicksOpen();
        shelfOf(100);
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("wid", 1)).setup().get();
        // The loop waits up to 250 rounds of 20 ms for the newest chapter name to fill in, which
        // the test takes as the details having loaded.
        for (int i = 0; i < 250 && ((TextView) detail.findViewById(R.id.newChapterName)).length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        detail.findViewById(R.id.collect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasts(), toasts().contains("书架已满，请先清理书架哟！"));
        assertEquals(100, ShelfManager.getAll().size());
        assertFalse(ShelfManager.contains(1));

        shelfOf(90);
        detail.findViewById(R.id.collect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // endsWith is used because the refusal toast from the first click is still in the list.
        assertTrue(toasts(), toasts().endsWith("书架快满了，注意清理书架哟！|加书架成功|"));
        assertEquals(91, ShelfManager.getAll().size());
        assertTrue(ShelfManager.contains(1));
    }
}
