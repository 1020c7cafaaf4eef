/*
 * Exercises ReadActivity under Robolectric on a small screen against StandInServer; each test
 * opens a chapter through start(fromCatalog(...)) and polls waitFor until the ReadView reports
 * that chapter loaded. Taps on controls go through click, which reopens the click debounce and
 * idles the main looper, while page gestures go straight to ReadView.onTouchEvent. Results are
 * read from the ReadView's chapter and page state, from intents recorded by Robolectric's shadows,
 * from ChapterSource's stored text and, through server(...) calls to Api, from what the server now
 * holds. ReadConfig's static settings outlast a test, so the settings test restores what it
 * changed. fromCatalog and start are public so the other reader tests open the reader the same
 * way.
 */
package com.cynezo.yuekan.read;

import static com.cynezo.yuekan.YueKanStartTest.clicksOpen;
import static com.cynezo.yuekan.YueKanStartTest.laidOut;
import static com.cynezo.yuekan.YueKanStartTest.loggedInEarlier;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.server;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.data.ServiceLocator;
import com.cynezo.yuekan.db.ChapterSource;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.read.style.ReadBackground;
import com.cynezo.yuekan.read.view.ReadConfig;
import com.cynezo.yuekan.read.view.ReadView;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;
import com.cynezo.yuekan.work.view.RewardPopup;


import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** The reader's own jobs, opened as the book's catalog opens it, on the stand-in server's books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h280dp")
public class ReadActivityTest {

    /**
     * Reader and page view from the latest open or start; each open replaces both, so later
     * assertions follow the newest reader.
     */
    private ReadActivity activity;
    private ReadView view;

    @Before
    public void setUp() throws Exception {
        // The server is started before every test, ahead of any reader that asks it for chapters.
        StandInServer.start();
    }

    /** The intent by which CatalogActivity opens chapter cid of book wid. */
    public static Intent fromCatalog(int wid, int cid) {
        Work work = new Work();
        work.id = wid;
        work.readChapterId = cid;
        // Only id and readChapterId are set on the Work and every other field keeps its default;
        // the tail-catalog test sets chapterCount on top of this.
        return new Intent().putExtra("work", work).putExtra("type", ReadActivity.TYPE_SHELF);
    }

    /** The reader the intent starts, on a device holding the sticky battery broadcast its status line reads. */
    public static ReadActivity start(Intent open) {
        // The sticky ACTION_BATTERY_CHANGED broadcast is sent before the activity is built, so a
        // receiver that registers for that action during setup receives level 80 at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        return Robolectric.buildActivity(ReadActivity.class, open).setup().get();
    }

    /** The reader at chapter cid of book wid, as CatalogActivity opens it, once the chapter has come. */
    private void open(int wid, int cid) throws Exception {
        activity = start(fromCatalog(wid, cid));
        view = activity.findViewById(R.id.readView);
        // Both conditions are needed: the chapter id can already match while its page is still
        // loading.
        waitFor(() -> view.getCurrentChapterId() == cid && view.getCurrentPageStatus() == PageStatus.SUCCESS);
    }

    /** The largest text, so that a chapter has several pages. */
    private void largestText() throws Exception {
        // Each tap goes through click, so the relayout it causes runs before the next tap. The
        // tests that call this then use jumpToPage(1), which needs the chapter to have a second
        // page on this small screen.
        for (int i = 0; i < 10; i++) {
            click(R.id.largerFont);
        }
    }

    /** A tap on a view of the reader (ButterKnife's static debounce reopened for it). */
    private void click(int id) throws Exception {
        // clicksOpen must precede each performClick, otherwise a second tap inside the debounce
        // window would be ignored; idling afterwards runs whatever the click posted to the main
        // looper.
        clicksOpen();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position of the reader's list, laid out. */
    private View row(int list, int position) {
        return row((RecyclerView) activity.findViewById(list), position);
    }

    private static View row(RecyclerView rows, int position) {
        // laidOut is applied first so that holders exist, since findViewHolderForAdapterPosition
        // returns null for positions not laid out.
        return laidOut(rows).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** ReadConfig as a new process loads it: from what is stored. */
    private static Class<?> freshReadConfig() throws Exception {
        // ReadConfig's class bytes are read through the app's class loader and defined again in a
        // child loader. Class.forName with initialize set to true then runs ReadConfig's static
        // initialisers anew, while every other class still comes from the app loader. The new
        // class's static fields therefore show what ReadConfig loads from storage, not what the
        // running copy holds in memory.
        ClassLoader app = ReadConfig.class.getClassLoader();
        byte[] code;
        try (InputStream in = app.getResourceAsStream(ReadConfig.class.getName().replace('.', '/') + ".class")) {
            code = in.readAllBytes();
        }
        return Class.forName(ReadConfig.class.getName(), true, new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other name goes to super.loadClass, which asks the parent first; defining
                // ReadConfig here skips that parent-first lookup, which would return the class
                // already loaded.
                return name.equals(ReadConfig.class.getName()) ? defineClass(name, code, 0, code.length)
                        : super.loadClass(name, resolve);
            }
        });
    }

    @Test
    public void settingsAreKeptForTheNextOpening() throws Exception {
        // Names of public static fields on ReadConfig, read by reflection; taps lists the control
        // for each in the same order, so index i pairs a setting with its control.
        String[] settings = {"textSize", "lineSpacing", "background", "nightMode", "flipMode", "rollMode"};
        Object[] before = new Object[settings.length];
        for (int i = 0; i < settings.length; i++) {
            // The values before the test are saved so that they can be put back at the end.
            before[i] = ReadConfig.class.getField(settings[i]).get(null);
        }
        open(3, 301);
        int[] taps = {R.id.smallerFont, R.id.lineS, R.id.bgColor3, R.id.nightMode, R.id.flipMode, R.id.tucaoButton};
        for (int i = 0; i < settings.length; i++) {
            Object was = ReadConfig.class.getField(settings[i]).get(null);
            click(taps[i]);
            // Each control must change its own setting, and the field name is the assertion's
            // message, so a failure names the setting.
            assertNotEquals(settings[i], was, ReadConfig.class.getField(settings[i]).get(null));
        }
        // the tapped swatch shows the colour that its page takes
        assertEquals(ReadBackground.getEnum(3).getBackgroundColor(),
                ((GradientDrawable) activity.findViewById(R.id.bgColor3).getBackground()).getColor().getDefaultColor());
        // Loaded only after all six taps, so the fresh copy reads everything the taps stored.
        Class<?> next = freshReadConfig();
        for (int i = 0; i < settings.length; i++) {
            assertEquals(settings[i], ReadConfig.class.getField(settings[i]).get(null), next.getField(settings[i]).get(null));
            // ReadConfig lives as long as the run's sandbox: the readers of later tests start as this one did.
            ReadConfig.class.getField(settings[i]).set(null, before[i]);
        }
    }

    @Test
    public void brightnessIsKeptForTheNextOpening() throws Exception {
        open(3, 301);
        // Never set: the screen keeps the system's brightness.
        assertEquals(BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0);
        SeekBar bar = activity.findViewById(R.id.brightnessSeekBar);
        bar.setProgress(20);
        // setProgress alone is not treated as the end of a drag; calling the registered listener's
        // onStopTrackingTouch applies the value, with progress 20 expected to give a screen
        // brightness of 0.2.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // A second reader is built from the same intent, so the progress and window brightness it
        // shows can only come from what the first reader stored.
        open(3, 301);
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).getProgress());
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void catalogOrderAndJump() throws Exception {
        open(3, 301);
        click(R.id.catalogOpen);
        assertEquals("第一章 最慢的快递", text(row(R.id.catalogView, 0), R.id.title));
        // navOrder reverses the catalog, so row 0 becomes the last chapter; the second tap further
        // down turns the order back.
        click(R.id.navOrder);
        View last = row(R.id.catalogView, 0);
        assertEquals("第四章 寄往地球", text(last, R.id.title));
        last.performClick();
        // Tapping a catalog row loads that chapter; 304 is the chapter shown first once the order
        // is reversed.
        waitFor(() -> view.getCurrentChapterId() == 304 && view.getCurrentPageStatus() == PageStatus.SUCCESS);
        click(R.id.navOrder);
        assertEquals("第一章 最慢的快递", text(row(R.id.catalogView, 0), R.id.title));
    }

    @Test
    public void bookmarkAddedJumpedToAndDeleted() throws Exception {
        open(1, 102);
        largestText();
        // jumpToPage(1) moves to the second page, so the bookmark stores a position past the
        // chapter's start.
        view.jumpToPage(1);
        int pos = view.getCurrentChapterPos();
        assertNotEquals(0, view.getCurrentPage().getEndPos());
        click(R.id.mark);
        View mark = row(R.id.markView, 0);
        assertEquals("第二章 灯塔的账本", text(mark, R.id.title));
        // The bookmark date is compared with today's date formatted by the same DateFormatUtil
        // call, so the result does not depend on the day the test runs.
        assertEquals(DateFormatUtil.format("yyyy-MM-dd"), text(mark, R.id.date));

        click(R.id.previousChapter);
        waitFor(() -> view.getCurrentChapterId() == 101);
        // The row view captured before leaving the chapter is clicked, and the chapter and
        // position are asserted right after performClick with no wait, so this jump must complete
        // synchronously while the chapter's text is still stored.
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
        // deleteChapters clears book 1's stored chapter text, so the jump below must fetch chapter
        // 103 again before it can restore the page.
        ChapterSource.get(activity, 1).deleteChapters();

        row(R.id.markView, 0).performClick();
        // Unlike the previous test, the jump needs a wait here, because the chapter text has to
        // arrive first.
        waitFor(() -> view.getCurrentPageStatus() == PageStatus.SUCCESS);
        assertEquals(103, view.getCurrentChapterId());
        // Page index 1 and an equal chapter position show that the jump landed on the bookmarked
        // page, not at the chapter's start.
        assertEquals(1, view.getCurrentPage().index);
        assertEquals(pos, view.getCurrentChapterPos());
    }

    /** A tap at x, y on the page, and the page turn it starts. */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag; advancing the
        // looper by 500 ms runs the page turn the tap starts.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap on the page's 吐槽 bubble, drawn at the bottom centre of the page. */
    private void tapBubble() {
        // The page is drawn once into an offscreen bitmap before the tap, as the other reader
        // tests also do before tapping a drawn area.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap point is the horizontal centre, 13dp above the bottom edge, with the dp value
        // converted to pixels by DensityUtil.
        tap(view.getWidth() / 2f, view.getHeight() - DensityUtil.toPx(activity, 13));
    }

    private void volumeKey(int keyCode) {
        // onKeyDown is called directly with no matching key-up, and the looper is advanced 500 ms
        // for the page turn it causes.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pagesByTapVolumeKeysAndSeekBarToTheEndOfTheBook() throws Exception {
        open(3, 304);
        largestText();
        SeekBar seekBar = activity.findViewById(R.id.pageSeekBar);
        // A tap at 90% of the width and mid-height turns forward, moving the page index from 0 to
        // 1, and the page seek bar follows.
        tap(view.getWidth() * 0.9f, view.getHeight() * 0.5f);
        assertEquals(1, view.getCurrentPage().index);
        assertEquals(1, seekBar.getProgress());
        // Here volume down goes back a page and volume up goes forward, as the assertions after
        // each key show.
        volumeKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, view.getCurrentPage().index);

        // Moving the seek bar to its max and ending the drag jumps to the last page, whose index
        // equals the max, so the bar runs from 0 to the last page index.
        seekBar.setProgress(seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(seekBar.getMax(), view.getCurrentPage().index);
        // Chapter 304 is the last in the catalog, so turning past its last page starts
        // ReadEndActivity carrying the book instead of showing another page.
        volumeKey(KeyEvent.KEYCODE_VOLUME_UP);
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(3, ((Work) end.getParcelableExtra("work")).id);
    }

    @Test
    public void leavingSyncsProgressAndOffersTheShelf() throws Exception {
        loggedInEarlier();
        // The shelf cache is trimmed before the reader opens, so the contains(1) check after the
        // dialog reflects what happens in this test.
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        open(1, 102);
        // ActivityManager is given one running task for onBackPressed to find.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
        click(R.id.readGuide);
        activity.onBackPressed();

        // The latest dialog is the one that back opened; its confirm button puts the book on the
        // shelf and finishes the reader.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(ShelfManager.contains(1));
        assertTrue(activity.isFinishing());
        // The server keeps the chapter read for the user's shelf.
        waitFor(() -> {
            try {
                // The server's shelf is fetched again on every poll because the progress reaches
                // it asynchronously. The poll returns false while book 1 is missing, and the first
                // row with wid 1 decides the result.
                JSONArray shelf = server(cb -> Api.getShelf(0, cb)).getJSONArray("lists");
                for (int i = 0; i < shelf.length(); i++) {
                    if (shelf.getJSONObject(i).getInt("wid") == 1) return shelf.getJSONObject(i).getInt("read_cid") == 102;
                }
                return false;
            } catch (Exception e) {
                // Checked exceptions from the call are rethrown unchecked so the lambda fits
                // waitFor's condition type.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void bookPageReadsTheShelfBookOnFromItsSavedPage() throws Exception {
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        open(3, 303);
        largestText();
        view.jumpToPage(1);
        int pos = view.getCurrentChapterPos();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
        click(R.id.readGuide);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        // The detail page for book 3 is built as a separate activity. newChapterName filling in
        // shows that its book data has arrived, and only then is startRead tapped.
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("wid", 3).putExtra("recid", 0)).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.newChapterName)).length() > 0);
        clicksOpen();
        detail.findViewById(R.id.startRead).performClick();
        // The reader is started from the intent the detail page recorded, so everything it needs
        // to return to chapter 303 at the saved page comes through that intent.
        activity = start(shadowOf(detail).getNextStartedActivity());
        view = activity.findViewById(R.id.readView);
        waitFor(() -> view.getCurrentChapterId() == 303 && view.getCurrentPageStatus() == PageStatus.SUCCESS);
        assertEquals(1, view.getCurrentPage().index);
        assertEquals(pos, view.getCurrentChapterPos());
    }

    @Test
    public void readingTimeOfAnEarlierDayIsReported() throws Exception {
        loggedInEarlier();
        // Seven units of reading time under a stored earlier day are put in the config before
        // opening; the reader is expected to report them for the logged-in user, and the server
        // prints that report to System.out.
        SpUtil.put(YueKan.getConfig(), "readTime", 7);
        SpUtil.put(YueKan.getConfig(), "readDate", "20260101");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for an autoflushing stream into log so the printed line can be
        // polled; finally restores it even when waitFor fails.
        System.setOut(new PrintStream(log, true));
        try {
            open(3, 301);
            waitFor(() -> log.toString().contains("[stand-in read time] 1002 20260101: 7"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void sharesTheBook() throws Exception {
        open(3, 301);
        // The share count is read before sharing so the later poll can expect exactly one more.
        int shared = server(cb -> Api.getWorkDetail(3, 0, cb)).getJSONObject("stat").getInt("share_total");
        click(R.id.read_menu_sina);
        // The started intent is a chooser, and the send intent itself is carried as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.bookshare.example/share/book"));
        waitFor(() -> {
            try {
                return server(cb -> Api.getWorkDetail(3, 0, cb)).getJSONObject("stat").getInt("share_total") == shared + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cachesTheWholeBook() throws Exception {
        open(1, 101);
        ChapterSource source = ChapterSource.get(activity, 1);
        // Chapter 103 has no stored text after chapter 101 is opened, so text found afterwards can
        // only come from the caching.
        assertTrue(source.getContent(103).isEmpty());
        click(R.id.toCache);
        // ChapterCache.isCaching is a static flag, polled until the download ends.
        waitFor(() -> !ChapterCache.isCaching);
        // the free chapters are kept; the locked ones (104 on) are not given
        assertFalse(source.getContent(103).isEmpty());
        assertTrue(source.getContent(104).isEmpty() && source.getContent(106).isEmpty());
    }

    @Test
    public void aTailCatalogLoadKeepsTheCachedChapters() throws Exception {
        open(1, 101);
        open(1, 101); // with the whole catalog stored, the version check stores the server's update time
        // getUpdateTime stays 0 until the update time has been stored.
        waitFor(() -> ServiceLocator.getInstance().getUpdateTime(1) != 0);
        ChapterSource source = ChapterSource.get(activity, 1);
        List<Chapter> catalog = new ArrayList<>();
        source.loadCatalog(catalog);
        assertFalse(source.getContent(102).isEmpty());
        // the book has a chapter more than its stored catalog: only the tail is fetched
        source.saveCatalog(catalog.subList(0, catalog.size() - 1));
        Intent shelf = fromCatalog(1, 101);
        Work work = shelf.getParcelableExtra("work");
        // chapterCount is set to the full size, one more than is stored; for a book of n chapters
        // stored as n-1, the reader sees n and has to fetch the missing tail.
        work.chapterCount = catalog.size();
        activity = start(shelf.putExtra("work", work));
        TextView count = activity.findViewById(R.id.catalogNum);
        // The count label reaching the full size shows the tail has been loaded, and chapter 102's
        // text must still be stored after it.
        waitFor(() -> count.getText().toString().equals("共" + catalog.size() + "章"));
        assertFalse(source.getContent(102).isEmpty());
    }

    @Test
    public void chapterCommentIsWrittenAfterLogin() throws Exception {
        open(3, 302); // a chapter with no comments: the bubble opens the editor
        tapBubble();
        // Before logging in, the bubble tap starts LoginActivity instead of the editor.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        loggedInEarlier();
        tapBubble();
        // After logging in, the same tap opens the editor, which is taken as the latest dialog.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editor)).setText("邮差会把信送回去吗？");
        editor.findViewById(R.id.send).performClick();
        // The editor closes once sending has finished, so waiting for it to hide comes before the
        // server is asked.
        waitFor(() -> !editor.isShowing());
        // Page 1 of chapter 302's comments, where the new comment is expected in first place.
        JSONArray lists = server(cb -> Api.getChapterComments(3, 302, 1, cb)).getJSONArray("lists");
        assertEquals("邮差会把信送回去吗？", lists.getJSONObject(0).getString("content"));
        // The bubble now opens the chapter's comments with it.
        tapBubble();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("邮差会把信送回去吗？", text(row((RecyclerView) pop.getContentView().findViewById(R.id.recyclerView), 0), R.id.content));
    }

    @Test
    public void rewardForTheChapterIsTakenByTheServer() throws Exception {
        loggedInEarlier("13800000001"); // has money, less what the run's other tests spent of it
        YueKan.getAppUser().refresh();
        // refresh loads the user's balance asynchronously, and at least 100 is needed for the
        // reward confirmed below.
        waitFor(() -> YueKan.getAppUser().money >= 100);
        // The server's balance before the reward, kept for the exact comparison at the end.
        int money = server(Api::getUserInfo).getInt("money");
        open(3, 302);
        click(R.id.reward);
        PopupWindow reward = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(reward instanceof RewardPopup && reward.isShowing());
        GridView options = reward.getContentView().findViewById(R.id.gridView);
        TextView confirm = reward.getContentView().findViewById(R.id.confirm);
        // The popup fills its five options and its confirm label asynchronously; waiting for both
        // keeps confirm from being tapped before the popup is ready.
        waitFor(() -> options.getAdapter().getCount() == 5 && "打赏".equals(confirm.getText().toString()));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            // clicksOpen reopens the debounce, since the reward button was just tapped through
            // click.
            clicksOpen();
            confirm.performClick();
            waitFor(() -> log.toString().contains("[stand-in reward] 1001 3 302: 打赏了100阅币"));
        } finally {
            System.setOut(out);
        }
        // Exactly 100 less than before shows the reward was taken once.
        assertEquals(money - 100, server(Api::getUserInfo).getInt("money"));
    }
}
