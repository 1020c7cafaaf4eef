/*
 * Saves two reading records in turn and opens HomeActivity. The continue-reading dialog then names
 * the record saved last, which is work 2. That dialog is picked out of all shown dialogs by having
 * a progress view, because another dialog may have opened over it. Pressing continue closes the
 * dialog and starts ReadActivity with TYPE_SHELF and the saved work.
 */
package com.cynezo.yuekan.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.read.ReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The shelf offers the last book read when it opens, and "continue" opens the reader there. */
@RunWith(RobolectricTestRunner.class)
public class ContinueReadingTest {

    @Test
    public void shelfOffersLastBookReadAndOpensReader() throws Exception {
        StandInServer.start();
        Work older = new Work();
        older.id = 1;
        older.title = "旧书";
        ShelfManager.saveRecord(older);
        Work last = new Work();
        last.id = 2;
        last.title = "末读之书";
        // Order 4 is zero-based, so the dialog text shows chapter 5 (4 + 1).
        last.readChapterOrder = 4;
        ShelfManager.saveRecord(last);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets the dialogs queued during HomeActivity's startup appear.
        shadowOf(Looper.getMainLooper()).idle();
        // the server's update offer may open over it: take the continue-reading dialog
        Dialog dialog = null;
        // If several dialogs match, the loop keeps the last match.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.progress) != null) dialog = shown;
        }
        TextView progress = dialog.findViewById(R.id.progress);
        assertEquals("上次读到《末读之书》第5章", progress.getText().toString());

        dialog.findViewById(R.id.continueRead).performClick();
        // The click must dismiss the dialog and start the reader.
        assertTrue(!dialog.isShowing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ReadActivity.TYPE_SHELF, intent.getIntExtra("type", 0));
        assertEquals(2, ((Work) intent.getParcelableExtra("work")).id);
    }
}
