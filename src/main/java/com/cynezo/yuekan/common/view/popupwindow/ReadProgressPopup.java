/*
 * Offers to resume reading a work: a dialog states the work's title and chapter position, cancel
 * just dismisses it, and continue dismisses it and opens ReadActivity with the work and the shelf
 * type as extras. Nothing is shown unless the work exists, has a nonzero id and a non-empty title.
 */
package com.cynezo.yuekan.common.view.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.read.ReadActivity;

import java.util.Locale;

public class ReadProgressPopup implements ThemeColors {
    public static void showReadProgressDialog(final Context context, final Work work) {
        // Guard: a null work, an id of 0 or an empty title returns without creating any dialog.
        if (work != null && work.id != 0 && !TextUtils.isEmpty(work.title)) {
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_read_progress_dialog, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.show();
            final Window window = dialog.getWindow();
            window.setContentView(dialogLayout);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView progress = window.findViewById(R.id.progress);
            // The chapter shown is readChapterOrder plus one, so an order of 0 is displayed as 1.
            progress.setText(String.format(Locale.getDefault(),READ_PROGRESS_FORMAT,work.title,work.readChapterOrder + 1));
            View cancel = window.findViewById(R.id.cancel);
            View continueRead = window.findViewById(R.id.continueRead);
            cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            continueRead.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the reader starts so it is not left over the
                    // previous screen.
                    dialog.dismiss();
                    Intent intent=new Intent(context,ReadActivity.class);
                    // The reader receives "type" set to ReadActivity.TYPE_SHELF and the work
                    // itself under "work".
                    intent.putExtra("type",ReadActivity.TYPE_SHELF);
                    intent.putExtra("work",work);
                    context.startActivity(intent);
                }
            });
        }
    }
}
