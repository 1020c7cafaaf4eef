/*
 * Drives the book screens through Robolectric against the server that StandInServer.start() brings
 * up before each test. The book page's newest-chapter row opens the catalog, and catalog rows
 * launch the reader. The comment list shares a link, pages, refreshes and opens a comment's
 * detail. A review published with a rating reaches both the event bus and the server, and the
 * end-of-book page lists recommendations. Each test builds its activity from an Intent carrying
 * "wid" or "work", then uses waitFor so that asynchronous loads land before views are read.
 */
package com.cynezo.yuekan.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static com.cynezo.yuekan.user.LoginAndAccountTest.loginVisitor;
import static com.cynezo.yuekan.YueKanStartTest.server;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.read.ReadEndActivity;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The book's catalog, writing a review and the end-of-book page, on the stand-in server's books. */
@RunWith(RobolectricTestRunner.class)
public class WorkScreensTest {

    /**
     * Holds the Messages delivered to onEvent while this instance is registered on the default
     * EventBus. Only reviewWithScoreIsPublished registers, so only that test reads it, and JUnit's
     * new instance per test starts it empty.
     */
    private final List<Message> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server is up before any activity starts loading.
        StandInServer.start();
    }

    /**
     * EventBus calls this for each Message posted while this instance is registered.
     */
    @Subscribe
    public void onEvent(Message message) {
        events.add(message);
    }

    private static RecyclerView laidOut(View root, int id) {
        // Casts the view with the given id and passes it through YueKanStartTest.laidOut; the
        // tests then look up that list's view holders by adapter position.
        return YueKanStartTest.laidOut((RecyclerView) root.findViewById(id));
    }

    @Test
    public void bookPageCatalogOpensTheReaderAtAChapter() throws Exception {
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("wid", 1)).setup().get();
        // A non-empty newest-chapter name means the book's details have arrived before the row is
        // clicked.
        waitFor(() -> ((TextView) detail.findViewById(R.id.newChapterName)).length() > 0);
        YueKanStartTest.clicksOpen();
        detail.findViewById(R.id.newChapterLayout).performClick();
        // Robolectric records the started Intent instead of launching it, so the catalog below is
        // built from that same Intent.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());

        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, open).setup().get();
        waitFor(() -> ((TextView) catalog.findViewById(R.id.catalogNum)).length() > 0);
        // The count label must agree with the six rows checked in the loop.
        assertEquals("共6章", ((TextView) catalog.findViewById(R.id.catalogNum)).getText().toString());
        RecyclerView list = laidOut(catalog.getWindow().getDecorView(), R.id.catalogView);
        // Chapters 1-3 are free, 4-6 cost 20 each.
        for (int i = 0; i < 6; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows at index 3 to 5 show the status view and the others hide it; for example, i = 3
            // (the fourth chapter) expects VISIBLE.
            assertEquals(i >= 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.status).getVisibility());
        }
        assertEquals("第二章 灯塔的账本", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());

        // Position 4 is the fifth row; the asserts below expect it to carry chapter id 105 and
        // readChapterOrder 4, equal to the adapter position.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The -1 default makes a missing "type" extra fail the check instead of matching by
        // accident.
        assertEquals(ReadActivity.TYPE_SHELF, read.getIntExtra("type", -1));
        Work work = read.getParcelableExtra("work");
        assertEquals(1, work.id);
        assertEquals(105, work.readChapterId);
        assertEquals(4, work.readChapterOrder);
    }

    /** The text of the view in the comment list's row at position. */
    private static String text(View root, int position, int id) {
        // The list is laid out again on every call, so the row reflects adapter changes made after
        // a like or a refresh.
        View row = laidOut(root, R.id.recyclerView).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger's pull on the list's layout: down by dy refreshes, up loads the next page. */
    private static void pull(View layout, int dy) {
        // Down, two moves and an up form one drag: the first move steps 50 px toward dy, the
        // second reaches the full dy, and the finger lifts there.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For example, dy = -800 gives y values of 1000, 950, 200 and 200, which is a pull up; dy
        // = 800 gives 1000, 1050, 1800 and 1800.
        int[] ys = {1000, 1000 + Integer.signum(dy) * 50, 1000 + dy, 1000 + dy};
        for (int i = 0; i < 4; i++) {
            // x stays at 500 throughout, and both the down time and the event time are 0.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 500, ys[i], 0));
        }
    }

    @Test
    public void commentListSharesItsLinkAndARowOpensTheCommentsDetail() throws Exception {
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("wid", 1)).setup().get();
        // the share icon shows once the first page has told the book (the top comments may come first); its sheet
        // copies the list's link
        View share = list.findViewById(R.id.titleBarRightImage);
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        // The share sheet is the latest popup window; its shareLink item is expected to put the
        // list's URL on the clipboard.
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareLink).performClick();
        assertEquals("http://share.example/sc/share/comment_list/wid/1", ((ClipboardManager) list.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        RecyclerView rows = laidOut(list.getWindow().getDecorView(), R.id.recyclerView);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.titlePanel).getVisibility());
        String name = ((TextView) first.findViewById(R.id.name)).getText().toString();
        // Passing the name as the failure message shows what was read when it is empty.
        assertTrue(name, name.length() > 0);

        first.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("wid", 0));
        // A positive id shows that a real comment's id was passed rather than the default 0.
        assertTrue(open.getIntExtra("id", 0) > 0);
    }

    @Test
    public void commentListOfABookTheServerNoLongerHasOffersARetry() throws Exception {
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("wid", 999)).setup().get();
        // With wid 999 the error layout must appear and the loading layout must be hidden.
        View wrong = list.findViewById(R.id.wrongLayout);
        waitFor(() -> wrong.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void commentListLoadsMoreRefreshesAndPutsTopCommentsFirst() throws Exception {
        loginVisitor();
        // Twenty-one posts are one more than the 20 rows the first page shows, so a second page
        // exists.
        for (int i = 0; i < 21; i++) {
            WorkDetailJobsTest.post(2, "书评" + i);
        }
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("wid", 2)).setup().get();
        View root = list.getWindow().getDecorView();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        // Scrolled to the end, a pull up loads page 2.
        rows.scrollToPosition(19);
        // Measuring and laying out the whole window at 1080x1920 applies the scroll, so the
        // refresh layout sees the list at its end before the pull up.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        pull(list.findViewById(R.id.refreshLayout), -800);
        waitFor(() -> rows.getAdapter().getItemCount() > 20);

        // A like makes the newest a top comment; a pull down shows it first, and the comment posted since.
        rows.scrollToPosition(0);
        // Position 0 is the newest post, "书评20", which becomes the top comment after the like.
        laidOut(root, R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like).performClick();
        // The like count reads "1" once the like has gone through.
        waitFor(() -> "1".equals(text(root, 0, R.id.like)));
        // This comment is posted after the list loaded, so only the pull-down refresh can show it.
        WorkDetailJobsTest.post(2, "刷新后才见");
        pull(list.findViewById(R.id.refreshLayout), 800);
        waitFor(() -> rows.getAdapter().getItemCount() == 21);
        assertEquals("精彩评论", text(root, 0, R.id.title));
        assertEquals("书评20", text(root, 0, R.id.content));
        assertEquals("刷新后才见", text(root, 1, R.id.content));
    }

    @Test
    public void reviewWithScoreIsPublished() throws Exception {
        loginVisitor();
        PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class,
                new Intent().putExtra("wid", 3)).setup().get();
        ((RatingBar) publish.findViewById(R.id.ratingBar)).setRating(2);
        ((EditText) publish.findViewById(R.id.editText)).setText("邮差的结局很温柔。");
        // Registering only around the publish click limits the captured events to what publishing
        // posts.
        EventBus.getDefault().register(this);
        publish.findViewById(R.id.titleBarRightText).performClick();
        // The activity finishing is taken as the sign that publishing completed and its event was
        // posted.
        waitFor(publish::isFinishing);
        EventBus.getDefault().unregister(this);

        // The first event must have what = 10017 and carry the new Comment in obj.
        assertEquals(10017, events.get(0).what);
        Comment comment = (Comment) events.get(0).obj;
        assertEquals(3, comment.workId);
        assertEquals(4, comment.score);
        assertEquals(YueKan.getAppUser().userId, comment.userId);

        // The server lists it first among the book's comments.
        JSONObject list = server(cb -> Api.getCommentList(3, 1, cb));
        // Reads the first entry of the "lists" array from page 1 of book 3's comments.
        JSONObject first = JsonUtil.getJSONObject(JsonUtil.getJSONArray(list, "lists"), 0);
        assertEquals(comment.id, JsonUtil.getInt(first, "id"));
        assertEquals("邮差的结局很温柔。", JsonUtil.getString(first, "content"));
    }

    @Test
    public void bookEndShowsRecommendationsThatOpenTheirBookPage() throws Exception {
        Work work = new Work();
        work.id = 3;
        work.title = "星河邮差";
        // With finishState 1, the page's end tip reads "全书完".
        work.finishState = 1;
        ReadEndActivity end = Robolectric.buildActivity(ReadEndActivity.class,
                new Intent().putExtra("work", work)).setup().get();
        assertEquals("全书完", ((TextView) end.findViewById(R.id.endTip)).getText().toString());
        // The recommendations load asynchronously, so the test waits for their layout to become
        // visible.
        waitFor(() -> end.findViewById(R.id.otherRecommendLayout).getVisibility() == View.VISIBLE);

        RecyclerView others = laidOut(end.getWindow().getDecorView(), R.id.otherRecyclerView);
        assertEquals(2, others.getAdapter().getItemCount());
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(end).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
        // The first recommendation must open the book page for wid 2.
        assertEquals(2, open.getIntExtra("wid", 0));
    }
}
