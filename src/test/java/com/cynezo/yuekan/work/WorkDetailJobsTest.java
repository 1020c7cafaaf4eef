/*
 * Exercises WorkDetailActivity, the book page, against the local server's books 1 to 3 and its
 * users. Helpers open the page and wait for its newest chapter name, wait for comment rows, lay
 * lists out to reach a row's view, and read popups and toasts; the reward, comment-list and link
 * helpers follow the page into the screens it opens, building each from the recorded intent. post
 * writes a comment straight through Api and waits for its id, so tests can set up their own data.
 * Likes, shares, rewards and comments change server state, so tests read counts first or undo what
 * they did.
 */
package com.cynezo.yuekan.work;

import static com.cynezo.yuekan.YueKanStartTest.loggedInEarlier;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.common.view.textview.TouchableSpan;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.read.ReadActivityTest;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.read.view.ReadView;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.user.LoginAndAccountTest;
import com.cynezo.yuekan.user.login.LoginActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** The book page's jobs as its openers start it (extras wid, recid), on the stand-in server's books and users. */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailJobsTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** Clicks through ButterKnife's listener, whose static debounce flag an earlier test may have left off. */
    private static void click(View view) throws Exception {
        YueKanStartTest.clicksOpen();
        view.performClick();
    }

    private static WorkDetailActivity open(int wid) throws Exception {
        // recid is passed as 0; waiting for the newest chapter name to have text means the page's
        // detail request has been answered and bound.
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("wid", wid).putExtra("recid", 0)).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.newChapterName)).length() > 0);
        return detail;
    }

    /**
     * Returns the same page once its comment list has a row, so calls nest as
     * withComments(open(id)).
     */
    private static WorkDetailActivity withComments(WorkDetailActivity detail) throws Exception {
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.commentView);
        waitFor(() -> comments.getAdapter().getItemCount() > 0);
        return detail;
    }

    private static View comment(WorkDetailActivity detail, int position) {
        return row(detail, R.id.commentView, position);
    }

    /** The row at position of the page's list, laid out as the page lays it out. */
    private static View row(WorkDetailActivity detail, int id, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound row, and then
        // itemView throws here.
        return YueKanStartTest.laidOut((RecyclerView) detail.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(WorkDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The reader started with the intent, once its first page is shown. */
    private static ReadView reader(Intent read) throws Exception {
        // Waiting for SUCCESS means the chapter ids read afterwards belong to the loaded chapter.
        ReadActivity reader = ReadActivityTest.start(read);
        ReadView view = (ReadView) reader.findViewById(R.id.readView);
        waitFor(() -> view.getCurrentPageStatus() == PageStatus.SUCCESS);
        return view;
    }

    private static String likes(WorkDetailActivity detail) {
        return ((TextView) comment(detail, 0).findViewById(R.id.like)).getText().toString();
    }

    /**
     * The content of the most recent popup window the app showed; callers open the popup first, or
     * they get an older one.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip)).getText().toString();
    }

    /** The book page's reward popup, once its options (four and the typed amount) have come. */
    private static View rewardPopup(WorkDetailActivity detail) throws Exception {
        click(detail.findViewById(R.id.reward));
        GridView options = (GridView) popup().findViewById(R.id.gridView);
        // Five items mean the amounts have come; position 4 is the entry the reward tests use to
        // type an amount.
        waitFor(() -> options.getAdapter().getCount() == 5);
        return popup();
    }

    /** The comment list as the book page's "more" opens it, once its comments and top comments have come. */
    private static RecyclerView commentList(WorkDetailActivity detail) throws Exception {
        click(detail.findViewById(R.id.moreComment));
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        YueKanStartTest.settle();
        return rows;
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the chapter link in the row's content; the intent it starts from the screen. */
    private static Intent followLink(View row, Activity screen) {
        TextView content = (TextView) row.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // The first TouchableSpan's onSpanClick is called directly instead of a touch, so no
        // layout or touch position is needed; content without a link throws on index 0.
        text.getSpans(0, text.length(), TouchableSpan.class)[0].onSpanClick(content);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A comment of the logged-in user on the work, posted to the server; its id. */
    static int post(int wid, String content) throws Exception {
        // A one-element array lets the anonymous callback hand the id back; the wait ends once
        // onSuccess stores a non-zero id.
        final int[] id = new int[1];
        // The comment is posted under the current AppUser's id, so the caller must log in first.
        Api.postComment(wid, 0, 0, 0, 0, YueKan.getAppUser().userId, "", content, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The id sits at ResultData.comment.id in the reply.
                id[0] = JsonUtil.getInt(JsonUtil.getJSONObject(JsonUtil.getJSONObject(json, "ResultData"), "comment"), "id");
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        waitFor(() -> id[0] != 0);
        return id[0];
    }

    @Test
    public void fansRowShowsTheBooksFans() throws Exception {
        WorkDetailActivity detail = open(1);
        // Book 1 has one fan; once that row is in, the fans layout must be visible.
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.fansList)).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fansLayout).getVisibility());
    }

    @Test
    public void detailsAndTheSaleBadgeCountingDown() throws Exception {
        WorkDetailActivity detail = open(2); // 8折 until 2037
        assertEquals("青竹小院", text(detail, R.id.title));
        assertEquals("阅看原创丨沈禾", text(detail, R.id.cpAndAuthor));
        assertEquals("8折", text(detail, R.id.saleIcon));
        String left = text(detail, R.id.saleTime);
        assertTrue(left, left.startsWith("限时特价："));
        Thread.sleep(1000); // the page counts with the real clock, each step a message a second later
        // Both steps are needed: the text is computed from the real clock, while the next update
        // only runs when the looper is advanced by a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(left, text(detail, R.id.saleTime));
    }

    @Test
    public void bothRecommendationRowsOpenAnotherBooksPage() throws Exception {
        WorkDetailActivity detail = open(1);
        // Book 1 gets two recommended books; row 0 is book 2.
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.otherRecyclerView)).getAdapter().getItemCount() == 2);
        row(detail, R.id.otherRecyclerView, 0).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("wid", 0)); // the best score first
        // the other row holds the books of the same category
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sortRecommendLayout).getVisibility());
        row(detail, R.id.sortRecyclerView, 0).performClick();
        // The first same-category book is book 3.
        assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("wid", 0));
    }

    @Test
    public void pageShowsThreeCommentsAtMost() throws Exception {
        LoginAndAccountTest.loginVisitor();
        // Four comments go to book 3, one more than the page shows.
        for (int i = 0; i < 4; i++) {
            post(3, "第" + i + "条");
        }
        WorkDetailActivity detail = withComments(open(3));
        // The page's list holds three rows even with four or more comments on the server.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.commentView)).getAdapter().getItemCount());
    }

    @Test
    public void readOpensTheReaderWithTheBook() throws Exception {
        WorkDetailActivity detail = open(3);
        click(detail.findViewById(R.id.startRead));
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(3, ((Work) read.getParcelableExtra("work")).id);
        // Chapter ids carry the book id in the hundreds, so 3xx belongs to book 3, as 102 is book
        // 1's second chapter below.
        assertEquals(3, reader(read).getCurrentChapterId() / 100);
    }

    @Test
    public void writingACommentAsksForLoginFirst() throws Exception {
        // No login step here, so the publish screen sends the user to login and finishes itself.
        WorkDetailActivity detail = open(2);
        click(detail.findViewById(R.id.writeComment));
        PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void addToShelfFromTheBookPage() throws Exception {
        // The shelf is emptied in preferences and its cache trimmed, so book 2 starts off the
        // shelf.
        SpUtil.put("shelf", "works", "[]");
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());
        WorkDetailActivity detail = open(2);
        TextView collect = (TextView) detail.findViewById(R.id.collect);
        click(collect);
        // The label changes only after the add completes; then the book is on the shelf and the
        // button disabled.
        waitFor(() -> "已添加".equals(collect.getText().toString()));
        assertTrue(ShelfManager.contains(2));
        assertFalse(collect.isEnabled());
    }

    @Test
    public void shareHandsTheBookLinkToSendAndTheServerCountsIt() throws Exception {
        WorkDetailActivity detail = open(2);
        // The count is read first, as earlier runs may already have counted shares of book 2.
        int shares = Integer.parseInt(((TextView) detail.findViewById(R.id.shareTotal)).getText().toString());
        detail.findViewById(R.id.titleBarRightImage).performClick();
        popup().findViewById(R.id.shareSina).performClick();
        // The share starts a chooser; the actual ACTION_SEND intent is its EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.bookshare.example/share/novel"));
        assertEquals("分享成功", toast());
        WorkDetailActivity again = open(2);
        // A fresh page reads the count from the server, which must be one higher.
        waitFor(() -> String.valueOf(shares + 1).equals(((TextView) again.findViewById(R.id.shareTotal)).getText().toString()));
    }

    @Test
    public void rewardBeyondTheBalanceLeadsToRecharge() throws Exception {
        loggedInEarlier(); // this user has no money
        WorkDetailActivity detail = open(3);
        TextView confirm = (TextView) rewardPopup(detail).findViewById(R.id.confirm);
        assertEquals("充值", confirm.getText().toString());
        // With too little money the confirm button reads recharge and opens RechargeActivity
        // instead of rewarding.
        click(confirm);
        assertEquals(RechargeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // A typed amount is checked the same way.
        GridView options = (GridView) rewardPopup(detail).findViewById(R.id.gridView);
        // Position 4 opens a dialog with its own amount field.
        options.performItemClick(options, 4, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.money)).setText("60");
        TextView complete = (TextView) dialog.findViewById(R.id.complete);
        assertEquals("充值", complete.getText().toString());
        complete.performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardWithinTheBalanceIsTakenByTheServer() throws Exception {
        loggedInEarlier("13800000001"); // 500 in money, less what the run's reader tests bought with it
        // refresh reloads the user from the server; at least 160 is needed, 100 for the first
        // reward and 60 for the typed one.
        YueKan.getAppUser().refresh();
        waitFor(() -> YueKan.getAppUser().money >= 160);
        // The balance is read after the refresh, so every later check counts down from it.
        int money = YueKan.getAppUser().money;
        WorkDetailActivity detail = open(3);
        TextView confirm = (TextView) rewardPopup(detail).findViewById(R.id.confirm);
        assertEquals("打赏", confirm.getText().toString());
        click(confirm);
        // The confirmed reward is 100, so the balance drops by exactly that.
        waitFor(() -> YueKan.getAppUser().money == money - 100);
        // The page reloads its comments: the reward is the newest.
        waitFor(() -> "打赏了100阅币".equals(((TextView) comment(detail, 0).findViewById(R.id.reward)).getText().toString()));

        // A typed amount under the minimum of 50 is refused; one within the balance is taken.
        GridView options = (GridView) rewardPopup(detail).findViewById(R.id.gridView);
        options.performItemClick(options, 4, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) dialog.findViewById(R.id.money);
        TextView complete = (TextView) dialog.findViewById(R.id.complete);
        amount.setText("30");
        complete.performClick();
        assertEquals("最少要打赏50阅币哦~", toast());
        assertTrue(dialog.isShowing());
        amount.setText("60");
        complete.performClick();
        // After the 60 reward the balance is money - 160 in all, and the dialog closes.
        waitFor(() -> YueKan.getAppUser().money == money - 160);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void likeThenUnlikeIsKeptByTheServer() throws Exception {
        loggedInEarlier();
        WorkDetailActivity detail = withComments(open(1));
        // Book 1's first comment starts with one like; each reopened page reads the count from the
        // server.
        assertEquals("1", likes(detail));
        comment(detail, 0).findViewById(R.id.like).performClick();
        waitFor(() -> "2".equals(likes(detail)));

        WorkDetailActivity again = withComments(open(1));
        assertEquals("2", likes(again));
        comment(again, 0).findViewById(R.id.like).performClick();
        waitFor(() -> "1".equals(likes(again)));
        assertEquals("1", likes(withComments(open(1))));
    }

    @Test
    public void likeOnACommentsDetailShowsOnTheListAndBookPageAndTheListTakesItBack() throws Exception {
        loggedInEarlier();
        WorkDetailActivity detail = withComments(open(1));
        RecyclerView rows = commentList(detail);
        View top = YueKanStartTest.row(rows, 0); // the top comment, also the book page's first
        assertEquals("1", shown(top, R.id.like));
        top.performClick();
        Intent open = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class, open).setup().get();
        RecyclerView replies = (RecyclerView) comment.findViewById(R.id.recyclerView);
        waitFor(() -> replies.getAdapter().getItemCount() > 0);
        // Liking row 0 of the detail screen updates the book page and the comment list already
        // open, without reopening them.
        YueKanStartTest.row(replies, 0).findViewById(R.id.like).performClick();
        waitFor(() -> "2".equals(likes(detail)));
        assertEquals("2", shown(YueKanStartTest.row(rows, 0), R.id.like));
        assertEquals("2", likes(withComments(open(1))));

        // Liked once, the same flag makes the list's tap an unlike.
        YueKanStartTest.row(rows, 0).findViewById(R.id.like).performClick();
        waitFor(() -> "1".equals(likes(detail)));
        assertEquals("1", shown(YueKanStartTest.row(rows, 0), R.id.like));
        assertEquals("1", likes(withComments(open(1))));
    }

    @Test
    public void commentMenuSharesCopiesTheLinkAndDeletesOnesOwnComment() throws Exception {
        loggedInEarlier();
        // The comment is posted by this user, so the delete entry applies to it.
        int id = post(2, "写错了，删掉");
        Intent intent = new Intent().putExtra("wid", 2).putExtra("id", id);
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        View menuIcon = detail.findViewById(R.id.titleBarRightImage);
        // The menu icon becomes visible only after the comment detail has loaded.
        waitFor(() -> menuIcon.getVisibility() == View.VISIBLE);
        menuIcon.performClick();
        click(popup().findViewById(R.id.link));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link entry copies the share address holding wid 2 and the new comment's id.
        assertEquals("http://share.example/sc/share/comment_info/wid/2/cid/" + id,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menuIcon.performClick();
        // The sina entry sends the same address through a chooser.
        click(popup().findViewById(R.id.sina));
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sc/share/comment_info/wid/2/cid/" + id));

        menuIcon.performClick();
        click(popup().findViewById(R.id.delete));
        // Deleting closes the screen; a new screen for the same id then gets the not-found toast
        // from the server.
        waitFor(detail::isFinishing);
        Robolectric.buildActivity(CommentDetailActivity.class, intent).setup();
        waitFor(() -> "评论不存在".equals(toast()));
    }

    @Test
    public void chapterCommentLinkOpensTheReaderAtThatChapter() throws Exception {
        WorkDetailActivity detail = withComments(open(1));
        Intent read = followLink(comment(detail, 1), detail); // on book 1's chapter 2
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // 102 is book 1's second chapter, which the link names.
        assertEquals(102, reader(read).getCurrentChapterId());
        // The comment list's link does the same: two top comments, then the book's three.
        RecyclerView rows = commentList(detail);
        // Rows 0 and 1 are the top comments, so the book's comments start at 2 and row 3 is the
        // same comment as the page's position 1.
        read = followLink(YueKanStartTest.row(rows, 3), (Activity) rows.getContext());
        assertEquals(102, reader(read).getCurrentChapterId());
    }
}
