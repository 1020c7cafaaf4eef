/*
 * Shows a modal dialog, built from a custom layout, that points the user to the update push
 * settings. Cancel only closes it, while confirm closes it and opens PushUpdateManagerActivity.
 */
package com.cynezo.yuekan.shelf.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.user.setting.PushUpdateManagerActivity;

public class PushUpdateDialog implements ThemeColors {

    public static void show(final Context context) {
        //设置对话框View
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_push_dialog, null, false);
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // Touches outside do not close the dialog; the back key still does, since it is never made
        // non-cancelable.
        dlg.setCanceledOnTouchOutside(false);
        // Showing before setContentView lets the custom view replace the default alert layout, and
        // the buttons can be found after that.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(view);
        //用getWindow方法的setBackgroundDrawable()方法区设置
        //设置对话框背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //取消按钮响应
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        //确定按钮响应
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the activity starts, so it does not stay behind the
                // new screen.
                dlg.dismiss();
                Intent intent = new Intent(context, PushUpdateManagerActivity.class);
                // NEW_TASK lets startActivity work even when the context is not an Activity, such
                // as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
