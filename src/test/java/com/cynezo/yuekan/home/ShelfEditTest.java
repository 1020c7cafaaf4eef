package com.cynezo.yuekan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.shelf.ReadHistoryActivity;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.shelf.ShelfRefreshTest;
import com.cynezo.yuekan.user.setting.PushUpdateManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import standin.server.StandInServer;

/**
 * The shelf's manage menu: grid or list (kept), the edit mode (check books, "n/total", delete through the confirm
 * dialog), the reading history and the update pushes (per-book switch, all on/off, pull to refresh, kept on the server).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {

    /** Clicks and lets the main looper run (ButterKnife re-enables its clicks through it). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The popup that the application showed last; after a click on the title bar's right text,
     * that is the manage menu.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The same depth-first search as the one in YueKanStartTest, but public here so that other
     * tests can use it.
     */
    public static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * Binds a fresh holder for the position and clicks its item view, so the adapter's row click
     * runs without the list having to be laid out.
     */
    private static void clickRow(RecyclerView list, int position) {
        click(YueKanStartTest.row(list, position));
    }

    /** The shelf tab of a new HomeActivity. */
    public static View shelf() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work posted during setup before the shelf page's view is read; position 0 of
        // the pager is the shelf.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    /** The shelf tab of a new HomeActivity, its manage menu's item clicked. */
    private static View shelfWithMenuItem(int item) {
        View shelf = shelf();
        click(shelf.findViewById(R.id.titleBarRightText));
        // The popup stays the latest one, so tests can still read the menu's labels after this
        // click.
        click(latestPopup().getContentView().findViewById(item));
        return shelf;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        YueKanStartTest.clicksOpen();
        // the shelf and records held in memory by an earlier test
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shelfBookOpensTheReaderAtItsSavedPlace() {
        // The saved place here is chapter 202, chapter order 1 and position 30, which the reader
        // intent must carry on.
        SpUtil.put("shelf", "works", "[{\"wid\":2,\"title\":\"青竹小院\",\"read_order\":1,\"read_cid\":202,"
                + "\"read_pos\":30,\"read_time\":100}]");
        RecyclerView list = find(shelf());
        // the server's shelf may add books before it: the row of this one
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = YueKanStartTest.row(list, i);
            // Every row with this title is clicked; the intent read below is the first one
            // started.
            if ("青竹小院".contentEquals(((TextView) row.findViewById(R.id.title)).getText())) click(row);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ReadActivity.TYPE_SHELF, next.getIntExtra("type", 0));
        Work work = next.getParcelableExtra("work");
        // One string checks all four fields at once: "2 202 1 30" is the id, chapter id, chapter
        // order and position from the seeded JSON.
        assertEquals("2 202 1 30", work.id + " " + work.readChapterId + " " + work.readChapterOrder + " " + work.readChapterPos);
    }

    @Test
    public void gridOrListIsSwitchedAndKept() {
        SpUtil.put("shelf", "works", "[{\"wid\":1,\"title\":\"甲\"}]");
        // On a first start, the show-mode item switches the shelf from the list to the grid.
        View shelf = shelfWithMenuItem(R.id.showMode);
        assertTrue(find(shelf).getLayoutManager() instanceof GridLayoutManager);

        // the next start keeps the grid: the menu names it, and switches back to the list
        shelf = shelfWithMenuItem(R.id.showMode);
        // After the switch back to the list, the menu's label reads "封面模式".
        TextView mode = latestPopup().getContentView().findViewById(R.id.showMode);
        assertEquals("封面模式", mode.getText().toString());
        // This start began in the grid kept from the first one, and the click switched it back to
        // the list.
        assertFalse(find(shelf).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void editModeChecksAndDeletesBooks() throws Exception {
        YueKanStartTest.loggedInEarlier("13800000016"); // a new user: the pull at the start puts these on its server shelf
        SpUtil.put("shelf", "works", "[{\"wid\":1,\"title\":\"甲\"},{\"wid\":2,\"title\":\"乙\"},{\"wid\":3,\"title\":\"丙\"}]");

        View shelf = shelfWithMenuItem(R.id.editShelf);
        // Waits until the start's shelf requests have replied, so that total counts the server's
        // books as well as the three seeded ones.
        YueKanStartTest.settle();
        assertTrue(ShelfRefreshTest.onServerShelf(1));
        int total = ShelfManager.getAll().size();
        TextView delete = latestPopup().getContentView().findViewById(R.id.delete);
        assertEquals("删除(0/" + total + ")", delete.getText().toString());
        // With nothing checked, the label reads 0 out of total and the delete item is disabled.
        assertFalse(delete.isEnabled());

        RecyclerView list = find(shelf);
        // In edit mode a row click checks the book instead of opening it; two clicks make the
        // label read 2 out of total.
        clickRow(list, 0);
        clickRow(list, 1);
        assertEquals("删除(2/" + total + ")", delete.getText().toString());

        click(delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除这2本书籍吗？", ((TextView) confirm.findViewById(R.id.subTitle)).getText().toString());
        click(confirm.findViewById(R.id.confirm));
        // The two books leave the local shelf as soon as the dialog is confirmed; their removal
        // from the server comes later, once the request replies, hence the wait below.
        assertEquals(total - 2, ShelfManager.getAll().size());
        assertFalse(ShelfManager.contains(1) && ShelfManager.contains(2));
        assertTrue(ShelfManager.contains(3));
        YueKanStartTest.waitFor(() -> !ShelfRefreshTest.onServerShelf(1) && !ShelfRefreshTest.onServerShelf(2));
        assertTrue(ShelfRefreshTest.onServerShelf(3));
        // After the delete, the title bar shows "管理" again.
        assertEquals("管理", ((TextView) shelf.findViewById(R.id.titleBarRightText)).getText().toString());
    }

    @Test
    public void readingHistoryOpensTheReaderThere() {
        Work older = new Work();
        older.id = 1;
        older.lastReadTime = 100;
        // Two records with read times 100 and 200; the history lists the later one, book 2, first.
        ShelfManager.saveRecord(older);
        Work last = new Work();
        last.id = 2;
        last.title = "末读之书";
        last.readChapterOrder = 4;
        last.lastReadTime = 200;
        ShelfManager.saveRecord(last);
        shelfWithMenuItem(R.id.readHistory);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(ReadHistoryActivity.class, next).setup().get();

        View first = YueKanStartTest.row(find(history.getWindow().getDecorView()), 0);
        assertEquals("末读之书", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Chapter order 4 is shown as chapter 5, so the label adds 1 to the zero-based order.
        assertEquals("读到第5章", ((TextView) first.findViewById(R.id.description)).getText().toString());
        click(first);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Work) next.getParcelableExtra("work")).id);
    }

    @Test
    public void updatePushesAreSwitchedOnTheServer() throws Exception {
        YueKanStartTest.loggedInEarlier();
        shelfWithMenuItem(R.id.updatePush);
        // Only a shown dialog whose confirm is labelled "去设置" is clicked; any other dialog is left
        // alone.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView confirm = shown.findViewById(R.id.confirm);
            if (confirm != null && "去设置".contentEquals(confirm.getText())) click(confirm);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity push = Robolectric.buildActivity(PushUpdateManagerActivity.class, next).setup().get();
        RecyclerView list = push.findViewById(R.id.recyclerView);
        PullRefreshLayout refresh = push.findViewById(R.id.refreshLayout);
        TextView openAll = push.findViewById(R.id.openAll);
        TextView closeAll = push.findViewById(R.id.closeAll);
        // Either button being enabled shows that the first list of flags has arrived.
        YueKanStartTest.waitFor(() -> openAll.isEnabled() || closeAll.isEnabled());

        // Open all disables itself once every push is on, and close all does the same once every
        // push is off.
        click(openAll);
        YueKanStartTest.waitFor(() -> !openAll.isEnabled());
        click(closeAll);
        YueKanStartTest.waitFor(() -> !closeAll.isEnabled());
        // a pull shows the flags the server keeps
        refresh.startRefresh();
        YueKanStartTest.waitFor(() -> !refresh.isRefreshing());
        // After close all, a pull reloads the flags from the server; row 0 being unchecked shows
        // that the server kept it off.
        assertFalse(((CheckBox) YueKanStartTest.row(list, 0).findViewById(R.id.checkBox)).isChecked());

        clickRow(list, 0);
        // Switching on a single book makes close all enabled again.
        YueKanStartTest.waitFor(closeAll::isEnabled);
        refresh.startRefresh();
        YueKanStartTest.waitFor(() -> !refresh.isRefreshing());
        // Still checked after another pull, so the server stored the per-book switch.
        assertTrue(((CheckBox) YueKanStartTest.row(list, 0).findViewById(R.id.checkBox)).isChecked());
        assertTrue(closeAll.isEnabled());
    }
}
