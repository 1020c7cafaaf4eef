/*
 * Shows a modal prompt with cancel and confirm buttons, built from a custom layout placed into a
 * plain AlertDialog window. Either button first dismisses the dialog and then runs the matching
 * listener if one was given. The back key only dismisses, and runs neither listener.
 */
package com.cynezo.yuekan.read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;

/**
 * 添加书籍到书架的弹窗。
 */

public class AddShelfTipDialog implements ThemeColors {
    public static void show(Context context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_add_shelf_tip_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the AlertDialog's default content; the findViewById lookups below depend on
        // this order.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Returning true for the back key stops the default cancel handling; other keys return
        // false and are handled as usual.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    consume = true;
                }

                return consume;
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(v);
            }
        });

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null)
                    confirmListener.onClick(v);
            }
        });
    }
}
