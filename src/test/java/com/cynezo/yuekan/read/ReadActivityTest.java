package com.cynezo.yuekan.read;

import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.db.ChapterSource;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.read.view.ReadConfig;
import com.cynezo.yuekan.read.view.ReadView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;

import standin.server.StandInServer;

/** The reader's own jobs, opened as the book's catalog opens it, on the stand-in server's books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h280dp")
public class ReadActivityTest {

    private ReadActivity activity;
    private ReadView view;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // A device always holds the sticky battery broadcast the reader's status line reads.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    }

    /** The reader at chapter cid of book wid, as CatalogActivity opens it, once the chapter has come. */
    private void open(int wid, int cid) throws Exception {
        Work work = new Work();
        work.id = wid;
        work.readChapterId = cid;
        activity = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra("work", work).putExtra("type", ReadActivity.TYPE_SHELF)).setup().get();
        view = activity.findViewById(R.id.readView);
        waitFor(() -> view.getCurrentChapterId() == cid && view.getCurrentPageStatus() == PageStatus.SUCCESS);
    }

    /** The largest text, so that a chapter has several pages. */
    private void largestText() throws Exception {
        for (int i = 0; i < 10; i++) {
            click(R.id.largerFont);
        }
    }

    /** A tap on a view of the reader (ButterKnife's static debounce reopened for it). */
    private void click(int id) throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out so that its rows exist as views; the row at position. */
    private View row(int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** ReadConfig as a new process loads it: from what is stored. */
    private static Class<?> freshReadConfig() throws Exception {
        ClassLoader app = ReadConfig.class.getClassLoader();
        byte[] code;
        try (InputStream in = app.getResourceAsStream(ReadConfig.class.getName().replace('.', '/') + ".class")) {
            code = in.readAllBytes();
        }
        return Class.forName(ReadConfig.class.getName(), true, new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals(ReadConfig.class.getName()) ? defineClass(name, code, 0, code.length)
                        : super.loadClass(name, resolve);
            }
        });
    }

    @Test
    public void settingsAreKeptForTheNextOpening() throws Exception {
        open(3, 301);
        boolean roll = ReadConfig.rollMode;
        for (int id : new int[]{R.id.smallerFont, R.id.largerFont, R.id.lineXL, R.id.lineS, R.id.bgColor2,
                R.id.bgColor3, R.id.nightMode, R.id.flipMode, R.id.tucaoButton}) {
            click(id);
        }
        assertTrue(ReadConfig.nightMode);
        assertEquals(!roll, ReadConfig.rollMode);
        Class<?> next = freshReadConfig();
        for (String setting : new String[]{"textSize", "lineSpacing", "background", "nightMode", "flipMode", "rollMode"}) {
            assertEquals(setting, ReadConfig.class.getField(setting).get(null), next.getField(setting).get(null));
        }
    }

    @Test
    public void catalogOrderAndJump() throws Exception {
        open(3, 301);
        click(R.id.catalogOpen);
        assertEquals("第一章 最慢的快递", text(row(R.id.catalogView, 0), R.id.title));
        click(R.id.navOrder);
        View last = row(R.id.catalogView, 0);
        assertEquals("第四章 寄往地球", text(last, R.id.title));
        last.performClick();
        waitFor(() -> view.getCurrentChapterId() == 304 && view.getCurrentPageStatus() == PageStatus.SUCCESS);
        click(R.id.navOrder);
        assertEquals("第一章 最慢的快递", text(row(R.id.catalogView, 0), R.id.title));
    }

    @Test
    public void bookmarkAddedJumpedToAndDeleted() throws Exception {
        open(1, 102);
        largestText();
        view.jumpToPage(1);
        int pos = view.getCurrentChapterPos();
        assertNotEquals(0, view.getCurrentPage().getEndPos());
        click(R.id.mark);
        View mark = row(R.id.markView, 0);
        assertEquals("第二章 灯塔的账本", text(mark, R.id.title));
        assertEquals(DateFormatUtil.format("yyyy-MM-dd"), text(mark, R.id.date));

        click(R.id.previousChapter);
        waitFor(() -> view.getCurrentChapterId() == 101);
        mark.performClick();
        assertEquals(102, view.getCurrentChapterId());
        assertEquals(pos, view.getCurrentChapterPos());

        row(R.id.markView, 0).findViewById(R.id.delete).performClick();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.markView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noneMarkView).getVisibility());
    }

    @Test
    public void bookmarkJumpIntoAChapterNotLoaded() throws Exception {
        open(1, 103);
        largestText();
        view.jumpToPage(1);
        int pos = view.getCurrentChapterPos();
        click(R.id.mark);
        // Two chapters back, then the chapters' text is gone from the device (as in a later session).
        click(R.id.previousChapter);
        waitFor(() -> view.getCurrentChapterId() == 102 && view.getCurrentPageStatus() == PageStatus.SUCCESS);
        click(R.id.previousChapter);
        waitFor(() -> view.getCurrentChapterId() == 101 && view.getCurrentPageStatus() == PageStatus.SUCCESS);
        ChapterSource.get(activity, 1).deleteChapters();

        row(R.id.markView, 0).performClick();
        waitFor(() -> view.getCurrentPageStatus() == PageStatus.SUCCESS);
        assertEquals(103, view.getCurrentChapterId());
        assertEquals(1, view.getCurrentPage().index);
        assertEquals(pos, view.getCurrentChapterPos());
    }
}
