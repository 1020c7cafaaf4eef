package com.cynezo.yuekan.user.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Task;

import java.util.Locale;

/**
 * 任务奖励领取成功的提示框
 */
public class TaskRewardDialog {

    /**
     * Shows title and the task's reward (in 阅点). dismissListener (may be null) runs however the
     * dialog closes: the button, back, or a tap outside.
     */
    public static void show(Context context, String title, Task task, DialogInterface.OnDismissListener dismissListener) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.layout_task_reward_dialog, null, false);
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setOnDismissListener(dismissListener);
        // AlertDialog installs its own layout on first show, so the content is set after it.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) window.findViewById(R.id.title)).setText(title);
        ((TextView) window.findViewById(R.id.reward)).setText(String.format(Locale.getDefault(), "+%d阅点", task.reward));
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
