/*
 * Feedback screen: the title bar's right text sends the contact field and the trimmed feedback
 * text to the server, and the back icon or a successful submit closes the screen. A user who is
 * not logged in is sent to the login screen instead, and empty feedback is refused with a prompt.
 * A text watcher keeps a live character count against a limit of 300.
 */
package com.cynezo.yuekan.user.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.user.login.LoginActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.phoneNum)
    EditText mPhoneNum;
    @BindView(R.id.wordCount)
    TextView mWordCount;
    @BindView(R.id.editText)
    EditText mEditText;

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backListener);
        titleBar.setRightText(rightText);
        titleBar.getRightTextView().setTextColor(rightTextColor);
        titleBar.setRightTextViewOnClickListener(submitListener);
        titleBar.setRightImageVisible(false);
        titleBar.setMiddleText("意见反馈");

        // Hides the loading view at once because this screen needs no initial fetch, which is why
        // initData is empty.
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        setContentView(R.layout.activity_user_feedback);
        ButterKnife.bind(this);
        // The watcher is attached only after ButterKnife.bind, because mEditText stays null until
        // the bind runs.
        mEditText.addTextChangedListener(wordCountWatcher);
    }

    @Override
    protected void initData() {

    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private TextWatcher wordCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length against 300, so 42 characters gives "42/300". At 300 or
            // more the watcher only warns with a toast and does not shorten the text itself.
            mWordCount.setText(String.format(Locale.getDefault(), "%d/300", s.length()));
            if (s.length() >= 300) {
                YueKan.toast(YueKan.INFO, "最多输入300个字哦 o(╯□╰)o ");
            }
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login check runs first, so a user who is not logged in never reaches validation
            // or the request.
            if (!YueKan.getAppUser().isLogin()) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return;
            }
            String contact = mPhoneNum.getText().toString().trim();
            String content = mEditText.getText().toString().trim();
            // Only the content is required; an empty contact string is still sent.
            if (TextUtils.isEmpty(content)) {
                YueKan.toast(YueKan.INFO, "请输入反馈内容");
                return;
            }

            showLoading("正在提交");
            Api.submitFeedback(contact, content, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    hideLoading();
                    String serverNo = JsonUtil.getString(json, "ServerNo");
                    // Only SN000 is treated as success here, giving a toast and closing the
                    // screen; any other code goes to Api.handleServerError.
                    if ("SN000".equals(serverNo)) {
                        YueKan.toast(YueKan.SUCCESS, "反馈成功");
                        onBackPressed();
                    } else {
                        Api.handleServerError(context, serverNo);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Loading is hidden on both outcomes, so the dialog never stays up after a
                    // reply.
                    hideLoading();
                    YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                }
            });
        }
    };
}
