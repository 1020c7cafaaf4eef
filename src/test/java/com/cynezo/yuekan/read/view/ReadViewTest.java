/*
 * Drives a ReadView under Robolectric with native graphics, against chapters served by
 * StandInServer. open fetches a catalog, wires recording listeners, lays the view out, opens a
 * Work and then lets settle pump the main looper until loading ends. tap and swipe send
 * MotionEvents to the view and draw a frame first, so hit rectangles and flip rendering match the
 * page now shown. Every listener call goes into the shared calls list. Each test clears that list
 * after setup and then reads it in order to check which callbacks fired.
 */
package com.cynezo.yuekan.read.view;

import static com.cynezo.yuekan.YueKanStartTest.server;
import static com.cynezo.yuekan.user.LoginAndAccountTest.loginVisitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.read.model.ChapterPage;
import com.cynezo.yuekan.read.model.Page;
import com.cynezo.yuekan.read.model.TextLine;
import com.cynezo.yuekan.read.style.FlipDirection;
import com.cynezo.yuekan.read.style.FlipMode;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.read.style.TextPart;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** The reader's page view as ReadActivity uses it, on books of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadViewTest {

    /** Listener calls, as "name" or "name args". */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each test needs the server running before open asks it for a catalog and chapter content.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // The proxy implements any listener interface and logs each call as its name plus
        // Arrays.toString of its arguments, for example "onChapterChanged [0, 1, 0, 5]". It
        // returns null, so it only suits methods whose return type is void or an object type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        });
    }

    /** Runs the main looper until the current chapter has loaded and no reply has come for a while. */
    private static void settle(ReadView view) throws InterruptedException {
        int quiet = 0;
        // The loop gives up after 300 rounds of 20 ms, about 6 s. Otherwise it ends once ten
        // checks in a row found the looper idle and the current page is no longer LOADING.
        for (int i = 0; i < 300 && (quiet < 10 || view.getCurrentPageStatus() == PageStatus.LOADING); i++) {
            Thread.sleep(20);
            // Any pending task resets the quiet count, so a server reply posted late to the main
            // thread starts the count again.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the rounds ran out while the chapter was still loading, the test fails here.
        assertNotEquals(PageStatus.LOADING, view.getCurrentPageStatus());
    }

    /** A ReadView of the given size, opened like ReadActivity does: catalog from the server, then open. */
    private ReadView open(int wid, int order, int width, int height) throws InterruptedException {
        // The chapters are parsed in the order the server lists them.
        JSONArray catalog = JsonUtil.getJSONArray(server(cb -> Api.getCatalog(wid, 0, -1, cb)), "catalog");
        List<Chapter> chapters = new ArrayList<>();
        for (int i = 0; i < catalog.length(); i++) {
            chapters.add(BeanParser.parseChapter(JsonUtil.getJSONObject(catalog, i)));
        }
        final ReadView view = new ReadView(RuntimeEnvironment.getApplication(), null);
        // These listeners are set before layout so that the size change caused by layout is
        // recorded.
        view.setOnSizeChangedListener(record(ReadView.OnSizeChangedListener.class));
        view.setOnPageClickListener(record(ReadView.OnPageClickListener.class));
        view.setOnFinishListener(record(ReadView.OnFinishListener.class));
        view.layout(0, 0, width, height);
        // Laying out to a new size must produce onSizeChanged as the first call. Removing it
        // leaves the list as it was before.
        assertEquals("onSizeChanged", calls.remove(0));
        view.setFlipWatcher(record(ReadViewPager.OnFlipListener.class));
        Work work = new Work();
        work.id = wid;
        work.title = "书";
        // readChapterOrder selects the chapter the view opens on.
        work.readChapterOrder = order;
        view.open(work, chapters);
        settle(view);
        // Calls made while loading are dropped, so each test sees only what its own actions cause.
        calls.clear();
        return view;
    }

    private static void draw(ReadView view) {
        // The bitmap matches the view's current size. tap draws first so that rectangles such as
        // actionButtonRect describe the page now drawn.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A tap where the page now drawn has the given area. */
    private static void tap(ReadView view, RectF area) {
        draw(view);
        tap(view, area.centerX(), area.centerY());
    }

    private static void tap(ReadView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between them, form a tap
        // rather than a drag.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A swipe turning the page in the given mode, drawn while the finger is halfway. */
    private static void swipe(ReadView view, FlipDirection direction, FlipMode mode) {
        // flipMode is a static setting, so the mode set here stays in effect for later swipes.
        ReadConfig.flipMode = mode;
        // NEXT starts at 90% of the width and PREVIOUS at 10%, and both end at the middle. At 240
        // px wide that is 216 to 120, or 24 to 120.
        float from = view.getWidth() * (direction == FlipDirection.NEXT ? 0.9f : 0.1f);
        float to = view.getWidth() * 0.5f;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 200, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 200, 0));
        // Drawing while the finger is still down renders the selected mode's half-turned page.
        draw(view);
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 200, 0));
        // Advancing 500 ms of looper time lets the flip finish after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pagesAChapter() throws Exception {
        ReadView view = open(1, 0, 240, 420);
        ChapterPage chapter = view.controller.getCurrentChapter();
        assertEquals(PageStatus.SUCCESS, chapter.status);
        assertTrue(chapter.getPageCount() > 1);
        // The usable line width is the view width minus padding on both sides. At 240 px that is
        // 240 - 2 * PADDING_MEDIUM.
        int width = 240 - 2 * ReadConfig.PADDING_MEDIUM;
        StringBuilder title = new StringBuilder();
        StringBuilder text = new StringBuilder();
        int paragraphs = 0;
        int lastEnd = 0;
        for (int i = 0; i < chapter.getPageCount(); i++) {
            Page page = chapter.getPage(i);
            for (TextLine line : page.headerLines) {
                title.append(line.text);
            }
            assertTrue(i == 0 || page.headerLines.isEmpty());
            for (TextLine line : page.contentLines) {
                // Every content line must fit within that width when measured with the content
                // paint.
                assertTrue(ReadConfig.getTextPaint(TextPart.CONTENT).measureText(line.text) <= width);
                // Every line's y must stay at least INDENT_WIDE above the bottom of the 420 px
                // view.
                assertTrue(line.y <= 420 - ReadConfig.INDENT_WIDE);
                // A line that begins with two U+3000 spaces opens a paragraph. This chapter has
                // three of them.
                paragraphs += line.text.startsWith("\u3000\u3000") ? 1 : 0;
                // With indents removed, the joined lines must equal the served text with
                // whitespace stripped, so paging neither drops nor repeats characters.
                text.append(line.text.replace("\u3000", ""));
            }
            // a page starts at or after where the one before ended, and ends after its last line
            if (!page.contentLines.isEmpty()) {
                TextLine last = page.contentLines.get(page.contentLines.size() - 1);
                assertTrue(page.getStartPos() >= lastEnd);
                // getEndPos is exclusive. It equals the last line's offset plus that line's
                // length.
                assertEquals(last.offset + last.text.length(), page.getEndPos());
                lastEnd = page.getEndPos();
            }
            // Only the last page has a reward area, which is marked by rewardY > 0.
            assertEquals(i == chapter.getPageCount() - 1, page.rewardY > 0);
        }
        assertEquals("第一章 多出来的钟声", title.toString());
        assertEquals(3, paragraphs);
        String served = JsonUtil.getString(server(cb -> Api.getChapterContent(1, 101, cb)), "content");
        assertEquals(served.replaceAll("\\s", ""), text.toString());

        // too short a page for a first line under the title: the title has a page of its own
        Page titlePage = open(1, 0, 240, 200).controller.getCurrentChapter().getPage(0);
        assertFalse(titlePage.headerLines.isEmpty());
        assertTrue(titlePage.contentLines.isEmpty());
        assertEquals(0, titlePage.getEndPos());
    }

    @Test
    public void lockedChapterShowsPreviewAndPanel() throws Exception {
        // without a login the paid chapter asks for one; its button reaches onLogin
        ReadView view = open(1, 3, 320, 480);
        assertEquals(PageStatus.LOGIN, view.getCurrentPageStatus());
        // The action button is tapped at the centre of its rectangle on the locked page.
        tap(view, view.controller.actionButtonRect);
        assertEquals("onLogin", calls.remove(0));

        // a visitor with no balance gets the opening lines, the sale terms and the recharge panel
        loginVisitor();
        // reload asks for the chapter again, now with the visitor's login.
        view.reload();
        settle(view);
        calls.clear();
        ChapterPage chapter = view.controller.getCurrentChapter();
        assertEquals(PageStatus.RECHARGE, chapter.status);
        assertEquals(20, chapter.sellInfo.chapterPrice);
        // The preview and the purchase panel share a single page.
        assertEquals(1, chapter.getPageCount());
        assertFalse(chapter.getPage(0).contentLines.isEmpty());

        tap(view, view.controller.buyAllRect);
        tap(view, view.controller.autoPayRect);
        // This point is near the top middle of the 320 px view and outside the panel's rectangles.
        // A tap there reaches onShowSettings.
        tap(view, 160, 40);
        // The exact list shows that each tap fired exactly one callback, in tap order.
        assertEquals(Arrays.asList("onRecharge", "onToggleAutoPay", "onShowSettings"), calls);
    }

    @Test
    public void flipsAcrossChapterEnds() throws Exception {
        ReadView view = open(3, 0, 240, 360);
        int last = view.controller.getCurrentChapter().getPageCount() - 1;
        assertTrue(last > 0);
        // The view starts on the last page of chapter 0. The jump's calls are cleared.
        view.jumpToPage(last);
        calls.clear();

        swipe(view, FlipDirection.NEXT, FlipMode.LIKE_BOOK);
        settle(view);
        assertEquals(1, view.getCurrentChapterOrder());
        assertEquals(0, view.getCurrentPage().index);
        // The arguments here are old order, new order, new page index and the new chapter's last
        // index. Moving forward gives [0, 1, 0, pageCount - 1].
        assertEquals("onChapterChanged [0, 1, 0, " + (view.controller.getCurrentChapter().getPageCount() - 1) + "]",
                calls.remove(0));

        // Turning back from page 0 of chapter 1 lands on the last page of chapter 0, giving [1, 0,
        // last, last].
        swipe(view, FlipDirection.PREVIOUS, FlipMode.TRANSLATION);
        assertEquals(0, view.getCurrentChapterOrder());
        assertEquals(last, view.getCurrentPage().index);
        assertEquals("onChapterChanged [1, 0, " + last + ", " + last + "]", calls.remove(0));

        swipe(view, FlipDirection.NEXT, FlipMode.COVER);
        assertEquals(1, view.getCurrentChapterOrder());

        // the first page of the book turns back to nothing; the last one ends the book
        view.jumpToChapter(0);
        settle(view);
        calls.clear();
        // On the book's first page, neither a backward swipe nor prevPage may produce any
        // callback.
        swipe(view, FlipDirection.PREVIOUS, FlipMode.LIKE_BOOK);
        view.prevPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(calls.isEmpty());
        view.jumpToChapter(3);
        settle(view);
        view.jumpToPage(view.controller.getCurrentChapter().getPageCount() - 1);
        calls.clear();
        // On the last page of chapter order 3, nextPage fires only onFinish and the chapter order
        // stays 3.
        view.nextPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("onFinish"), calls);
        assertEquals(3, view.getCurrentChapterOrder());
    }
}
