/*
 * Drives RankingListActivity under Robolectric against StandInServer. open builds the activity
 * from the page_type and rank_type extras, list reaches a RecyclerView inside one tab's fragment
 * through the ViewPager's adapter, and row polls until that list shows the wanted row. The tests
 * check which tab and which rank type the extras select, and that a book row starts
 * WorkDetailActivity with its wid. They also check that tapping the other tab's label reloads that
 * tab's list, and that a rank type with no books shows a single row of a different view type.
 */
package com.cynezo.yuekan.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.server.StandInServer;

/** The rankings as a page opens them (page_type, rank_type): boys'/girls' tabs, rank types, ranked books. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    private RankingListActivity ranking;

    /**
     * StandInServer is started before the activity is built, so the lists' first requests have a
     * server to reach; setup() takes the activity through create, start and resume.
     */
    private void open(int pageType, int rankType) throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class)
                .putExtra("page_type", pageType).putExtra("rank_type", rankType);
        ranking = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
    }

    /** The list of tab's page. */
    private RecyclerView list(int tab, int id) {
        ViewPager pager = ranking.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(id);
    }

    /** The row shown at position once the list shows rows of viewType (the types' list has one). */
    private static View row(final RecyclerView list, int viewType, final int position) throws InterruptedException {
        // Polls until the row at position 0 has the wanted view type, so a list still showing rows
        // of another type is not read. In these tests book rows are type 1 and the empty-list row
        // is type 0. The poll also waits until a holder exists at position, because
        // findViewHolderForAdapterPosition returns null for rows not yet laid out.
        YueKanStartTest.waitFor(() -> list.getAdapter().getItemViewType(0) == viewType
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheirRankedBooksThatOpenTheirPage() throws Exception {
        open(2, 2);
        // the girls' tab with the asked type checked
        assertEquals(1, ((ViewPager) ranking.findViewById(R.id.viewPager)).getCurrentItem());
        View book = row(list(1, R.id.workList), 1, 0);
        CheckBox type = row(list(1, R.id.typeList), 0, 1).findViewById(R.id.checkBox);
        assertEquals("好评榜", type.getText().toString());
        assertTrue(type.isChecked());
        assertEquals("青竹小院", text(book, R.id.title));
        // performClick runs synchronously, so the shadow has already recorded the started intent
        // when the next line asks for it.
        book.performClick();
        Intent next = shadowOf(ranking).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("wid", 0));

        // the boys' tab, by the first type
        ArrayList<View> boys = new ArrayList<>();
        // The tab is found by its label text rather than by an id; FIND_VIEWS_WITH_TEXT matches
        // views whose text contains the string, and the first match is clicked.
        ranking.getWindow().getDecorView().findViewsWithText(boys, "男生", View.FIND_VIEWS_WITH_TEXT);
        boys.get(0).performClick();
        // Idling the main looper runs the posted tab switch before the boys' list is polled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("雾港夜行", text(row(list(0, R.id.workList), 1, 0), R.id.title));
        assertEquals("星河邮差", text(row(list(0, R.id.workList), 1, 1), R.id.title));
    }

    @Test
    public void rankTypeWithNoBookShowsItsOwnRow() throws Exception {
        open(2, 0);
        // Waits first for the books of the initial type, so the later poll for view type 0 sees
        // the list change rather than its state before loading.
        row(list(1, R.id.workList), 1, 0);
        row(list(1, R.id.typeList), 0, 2).performClick();
        assertEquals("这个榜单还没有作品呢~", text(row(list(1, R.id.workList), 0, 0), R.id.description));
    }
}
