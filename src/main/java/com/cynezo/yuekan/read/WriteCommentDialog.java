/*
 * Lets a reader write a comment on a chapter in a bottom-anchored dialog and post it to the
 * server. show builds the dialog and wires the send button. sendComment checks login and posts
 * through Api.postComment. On success it broadcasts the parsed comment on EventBus, clears the
 * editor and closes the dialog; every failure path leaves the dialog open with the typed text.
 */
package com.cynezo.yuekan.read;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.common.SimpleTextWatcher;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.ScreenUtil;
import com.cynezo.yuekan.common.util.StringUtil;
import com.cynezo.yuekan.user.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 阅读界面写章节评论界面。
 */

public class WriteCommentDialog implements ThemeColors {
    public static void show(final ReadActivity activity, final int bookId, final int chapterId) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_write_chapter_comment_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
        // serving the EditText; clearing it and asking for an always-visible input mode brings the
        // keyboard up with the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //设置默认背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 设置宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting the width to the screen width makes the dialog span edge to edge instead of the
        // narrower default dialog width.
        lp.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(lp);

        final EditText editor = window.findViewById(R.id.editor);
        final TextView sendButton = window.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled by untrimmed length, so text made only of spaces can reach
                // here; trimming catches it, and clearing the editor then disables the button
                // through the watcher below.
                String content = editor.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    YueKan.toast(YueKan.INFO, "评论内容为空！");
                    editor.setText("");
                } else {
                    sendComment(activity, editor, dialog, content, bookId, chapterId);
                }

            }
        });

        editor.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(s.length() > 0);
            }
        });
    }

    private static void sendComment(final ReadActivity activity, final EditText editor, final AlertDialog dialog, String content, int bookId, int chapterId) {
        // A logged-out user is sent to the login screen while the dialog stays open with the text
        // intact, so they can send again after logging in.
        if (!YueKan.getAppUser().isLogin()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }

        activity.showLoading("正在发送···");
        // The loading indicator is hidden in both the success and the failure callback, so every
        // response clears it.
        Api.postComment(bookId, chapterId, 1, 0, 0, YueKan.getAppUser().userId, "", content, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                activity.hideLoading();
                String code = JsonUtil.getString(json, "ServerNo");
                // Success needs two checks: ServerNo must be "SN000" and ResultData.status must be
                // 1. A status other than 1 shows the server's msg text, and any other ServerNo
                // goes to Api.handleServerError.
                if ("SN000".equals(code)) {
                    JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(result, "status") == 1) {
                        JSONObject commentJson = JsonUtil.getJSONObject(result, "comment");
                        Comment comment = BeanParser.parseComment(commentJson);
                        // The new comment is posted as a Message with what set to 10024 and the
                        // Comment as obj, so EventBus subscribers to Message receive it.
                        Message message = Message.obtain();
                        message.what = 10024;
                        message.obj = comment;
                        EventBus.getDefault().post(message);

                        editor.setText("");
                        editor.setHint("你想吐槽些什么~");
                        dialog.dismiss();
                        YueKan.toast(YueKan.SUCCESS, "吐槽成功！");
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
                    }
                } else {
                    Api.handleServerError(activity, code);
                }
            }

            @Override
            public void onFailure(String err) {
                activity.hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }
}
