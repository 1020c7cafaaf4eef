/*
 * Help screen that loads the help page in the base class's web view and lays a fixed feedback bar
 * over its bottom, which opens FeedbackActivity. initView adds the bar after the base setup, and
 * initData and reload both load the same help address.
 */
package com.cynezo.yuekan.user.setting;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.BaseWebViewActivity;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.view.textview.MagnetTextView;

/**
 * 帮助界面
 */
public class UserHelpActivity extends BaseWebViewActivity {

    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(UserHelpActivity.this, FeedbackActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void initView() {
        super.initView();
        // web窗体
        webWidget.setPadding(0, 0, 0, DensityUtil.toPx(this, 50f));
        // 反馈
        MagnetTextView tvFeedback = new MagnetTextView(this);
        tvFeedback.setGravity(Gravity.CENTER);
        tvFeedback.setBackgroundColor(themeColor);
        tvFeedback.setText("意见反馈");
        tvFeedback.setTextColor(Color.WHITE);
        tvFeedback.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.toPx(this, 50f));
        // Gravity.BOTTOM pins the bar inside the frame layout, on top of the web view.
        params.gravity = Gravity.BOTTOM;
        contentLayout.addView(tvFeedback, params);
        tvFeedback.setOnClickListener(feedbackClickListener);
    }

    @Override
    protected void initData() {
        reload();
    }

    @Override
    protected void reload() {
        // The path is passed through Api.buildUrl with an empty second argument, and the result is
        // appended to the fixed host.
        String url = "http://sc.reader.example" + Api.buildUrl("/sc/system/help", "");
        webWidget.loadUrl(url);
    }
}
