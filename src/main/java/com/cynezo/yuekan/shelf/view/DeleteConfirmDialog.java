/*
 * Shows a modal confirmation for deleting shelf books: a custom layout is placed into an
 * AlertDialog window, and its subtitle states how many books will go. The cancel and confirm
 * buttons each close the dialog and then pass the click to the caller's listener, if one was
 * given. The back key only closes it and calls neither listener.
 */
package com.cynezo.yuekan.shelf.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;

import java.util.Locale;

public class DeleteConfirmDialog implements ThemeColors {

    /**
     * Either listener may be null, and that button then only closes the dialog. bookCount is only
     * printed into the subtitle, so 3 gives "您确定要删除这3本书籍吗？".
     */
    public static void show(final Context context, int bookCount, final View.OnClickListener cancel, final View.OnClickListener confirm) {
        //设置对话框View
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_shelf_delete_confirm_dialog, null, false);
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // Touches outside the dialog are ignored, so only the two buttons or the back key can
        // close it.
        dlg.setCanceledOnTouchOutside(false);
        // The dialog must be shown before its window content is replaced, so the custom view takes
        // the place of the default alert layout and the later findViewById calls can reach the
        // buttons.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) window.findViewById(R.id.subTitle))
                .setText(String.format(Locale.getDefault(), "您确定要删除这%d本书籍吗？", bookCount));

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog without calling cancel; returning true consumes the key
                // so the dialog's own cancel handling does not run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        //取消按钮响应
        dlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so the listener runs with it already gone.
                dlg.dismiss();
                if (cancel != null)
                    cancel.onClick(v);
            }
        });
        //确定按钮响应
        dlg.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (confirm != null)
                    confirm.onClick(v);
            }
        });
    }
}
