/*
 * Lets a logged-in reader post a scored review of one work. initData reads the work id and sends a
 * guest to the login screen, closing this one. The title bar's 发表 text calls publish, which needs
 * a nonzero rating and non-empty text before it calls Api.postComment with the score and content.
 * On status 1 the returned comment is parsed, wrapped in a Message and posted on the default
 * EventBus before the screen closes. Other replies show a toast or go to Api.handleServerError.
 */
package com.cynezo.yuekan.work;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.StringUtil;
import com.cynezo.yuekan.user.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 写书评: a scored review of the work (extra "wid"). A user who is not logged in goes to the login
 * screen instead. The published comment is posted as 10017 for the book page and the list.
 */
public class PublishCommentActivity extends BaseActivity {

    /**
     * Stays 0 when the intent has no "wid" extra.
     */
    private int workId;

    private RatingBar mRatingBar;
    private EditText mEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_comment);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mEditText = (EditText) findViewById(R.id.editText);

        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("写书评");
        titleBar.setRightText("发表");
        titleBar.getRightTextView().setTextColor(rightTextColor);
        titleBar.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        workId = getIntent().getIntExtra("wid", 0);
        // finish runs right after startActivity, so after logging in the user returns to the
        // screen below, not to this form.
        if (!YueKan.getAppUser().isLogin()) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }

    private void publish() {
        // Five stars in half steps make the bar's max 10, the scale the comment rows draw.
        int score = mRatingBar.getProgress();
        String content = mEditText.getText().toString().trim();
        // Progress 0 means no star is filled, and the form rejects that before it looks at the
        // text.
        if (score == 0) {
            YueKan.toast(YueKan.INFO, "请先为作品评分");
            return;
        }
        // The text was trimmed above, so a note of spaces alone fails this check too.
        if (StringUtil.isEmpty(content)) {
            YueKan.toast(YueKan.INFO, "书评内容为空！");
            return;
        }
        showLoading("正在发表···");
        Api.postComment(workId, 0, 1, score, 0, YueKan.getAppUser().userId, "", content, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // hideLoading runs before the reply is read, so the dialog closes on every path
                // below.
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        // BeanParser builds the Comment from the "comment" object in ResultData,
                        // and that Comment becomes msg.obj for subscribers.
                        Comment comment = BeanParser.parseComment(JsonUtil.getJSONObject(resultData, "comment"));
                        // Message.obtain takes a message from Android's pool instead of allocating
                        // a new one.
                        Message msg = Message.obtain();
                        msg.what = 10017;
                        msg.obj = comment;
                        EventBus.getDefault().post(msg);
                        YueKan.toast(YueKan.SUCCESS, "发表成功");
                        finish();
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed request leaves the form filled in, so the user can tap publish again.
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }
}
