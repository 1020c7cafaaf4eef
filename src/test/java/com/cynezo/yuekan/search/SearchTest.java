/*
 * Runs SearchActivity under Robolectric against StandInServer. Clicking a hot word, or typing a
 * keyword and pressing search, fills resultList. Tapping a result starts WorkDetailActivity with
 * that book's wid. A new SearchActivity lists the last keyword in its history, and tapping that
 * keyword searches again. firstResult treats the result list becoming visible as the sign that the
 * search has answered.
 */
package com.cynezo.yuekan.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Book search against the server: hot words, the kept history, results that open a book's page; no result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The first result's title once the results show. */
    private static String firstResult(SearchActivity search) throws InterruptedException {
        final RecyclerView results = search.findViewById(R.id.resultList);
        // The result list stays hidden until results arrive. Reading row 0 earlier would find no
        // row.
        YueKanStartTest.waitFor(() -> results.getVisibility() == View.VISIBLE);
        return ((TextView) YueKanStartTest.row(results, 0).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void hotWordFindsBooksKeptInHistory() throws Exception {
        StandInServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView words = search.findViewById(R.id.hotWords);
        // The server supplies four hot words. The third one, at index 2, is clicked.
        YueKanStartTest.waitFor(() -> words.getAdapter().getItemCount() == 4);
        YueKanStartTest.row(words, 2).performClick();
        assertEquals("雾港夜行", firstResult(search));
        YueKanStartTest.row((RecyclerView) search.findViewById(R.id.resultList), 0).performClick();
        // getNextStartedActivity returns the intent that the result click started.
        Intent book = shadowOf(search).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("wid", 0));

        // Opened again, the search shows its last keyword, which searches again.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView last = (TextView) ((LinearLayout) search.findViewById(R.id.historyList)).getChildAt(0);
        assertEquals("林栖", last.getText().toString());
        last.performClick();
        assertEquals("雾港夜行", firstResult(search));
    }

    @Test
    public void noBookFoundShowsItsOwnRow() throws Exception {
        StandInServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editText)).setText("无此书");
        search.findViewById(R.id.search).performClick();
        final RecyclerView results = search.findViewById(R.id.resultList);
        YueKanStartTest.waitFor(() -> results.getVisibility() == View.VISIBLE);
        // An empty search still makes the list visible. Its single row shows the message in the
        // description view, not the title.
        assertEquals("没有找到相关的书籍，换个词试试吧~", ((TextView) YueKanStartTest.row(results, 0).findViewById(R.id.description)).getText().toString());
    }
}
