/*
 * Runs one flow on comment 1 of book 1 as a visitor: the detail screen loads, a reply is sent, and
 * an EventBus Message reports the comment with its raised reply count. The test subscribes itself
 * only around the send, so events holds what that send posted. It then reopens the screen to see
 * the reply come from the server, and reports the comment through the title menu and the report
 * screen.
 */
package com.cynezo.yuekan.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static com.cynezo.yuekan.user.LoginAndAccountTest.loginVisitor;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Comment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** A comment's detail: its replies, a reply, and a report from its menu (needs /comment/detail and /comment/report). */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailFlowTest {

    /**
     * Filled by onEvent with each Message posted while the test is registered; polled with
     * waitFor.
     */
    private final List<Message> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Message message) {
        events.add(message);
    }

    @Test
    public void replyToACommentThenReportIt() throws Exception {
        StandInServer.start();
        loginVisitor();
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtra("wid", 1).putExtra("id", 1)).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Before the reply the list holds one item.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        ((EditText) detail.findViewById(R.id.editText)).setText("同感，半夜不敢关灯");
        // Typed text enables the send button.
        assertTrue(detail.findViewById(R.id.send).isEnabled());
        EventBus.getDefault().register(this);
        detail.findViewById(R.id.send).performClick();
        waitFor(() -> !events.isEmpty());
        EventBus.getDefault().unregister(this);
        // The first event must carry what 10027 and, as obj, the comment with replyCount now 1;
        // the open list grows to two items without a reload.
        assertEquals(10027, events.get(0).what);
        assertEquals(1, ((Comment) events.get(0).obj).replyCount);
        assertEquals(2, list.getAdapter().getItemCount());

        // Opened again, the reply comes from the server.
        CommentDetailActivity again = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtra("wid", 1).putExtra("id", 1)).setup().get();
        RecyclerView replies = (RecyclerView) again.findViewById(R.id.recyclerView);
        waitFor(() -> replies.getAdapter().getItemCount() == 2);

        again.findViewById(R.id.titleBarRightImage).performClick();
        View menu = shadowOf(again.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.report).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        // The report screen gets the comment's id as the cid extra.
        assertEquals(1, open.getIntExtra("cid", 0));
        CommentReportActivity report = Robolectric.buildActivity(CommentReportActivity.class, open).setup().get();
        ((RadioButton) report.findViewById(R.id.reasonSpoiler)).setChecked(true);
        // The report is sent with the spoiler reason checked; the screen finishes and the success
        // toast shows.
        report.findViewById(R.id.titleBarRightText).performClick();
        waitFor(report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip)).getText().toString());
    }
}
