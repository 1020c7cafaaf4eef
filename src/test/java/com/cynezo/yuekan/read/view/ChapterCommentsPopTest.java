/*
 * Opens the reader at chapter 102 of book 1 through ReadActivityTest's start and fromCatalog, then
 * waits for the page and lets the comments request settle. After one draw it taps the centre of
 * the controller's tipRect with a synthetic down/up pair. The popup this opens must list exactly
 * one comment with the expected text, read from its laid-out RecyclerView.
 */
package com.cynezo.yuekan.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.read.ReadActivityTest;
import com.cynezo.yuekan.read.style.PageStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.server.StandInServer;

/** The reader's chapter comments: the page's 吐槽 bubble opens ShowCommentPop with the chapter's comments. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentsPopTest {

    @Test
    public void bubbleOpensTheChapterComments() throws Exception {
        StandInServer.start();
        // Chapter 2 of book 1 has one comment on the stand-in server.
        ReadActivity activity = ReadActivityTest.start(ReadActivityTest.fromCatalog(1, 102));
        final ReadView view = (ReadView) activity.findViewById(R.id.readView);
        // controller is checked for null as well, because the tap below reads its tipRect.
        waitFor(() -> view.controller != null && view.getCurrentPageStatus() == PageStatus.SUCCESS);
        // The chapter's comments are asked for as the chapter opens: let their reply arrive.
        YueKanStartTest.settle();
        assertEquals(102, view.getCurrentChapterId());

        // The page is drawn once into an offscreen bitmap before tipRect's centre is read for the
        // tap.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        float x = view.controller.tipRect.centerX();
        float y = view.controller.tipRect.centerY();
        // Both events share the down time and come 50 ms apart, so they make a tap, and the popup
        // is checked straight after with no looper idling.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView list = (RecyclerView) pop.getContentView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // laidOut makes sure the holder at position 0 exists before it is read.
        TextView content = (TextView) YueKanStartTest.laidOut(list).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.content);
        assertEquals("账本最后一页是明天？细思极恐。", content.getText().toString());
    }
}
