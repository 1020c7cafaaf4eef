/*
 * Sets up the same activity frame as the plain base class: the base layout, the title bar,
 * loading, content and error views, and the retry tap on the error view. Unlike that class, it
 * styles the status bar only on API 23 and up. Its analytics calls report only resume and pause,
 * with no page name, and it keeps no list of subscriptions to dispose. Subclass layouts are still
 * redirected into the content area, and initView runs before initData.
 */
package com.cynezo.yuekan.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.ScreenUtil;
import com.cynezo.yuekan.common.view.TitleBar;
import com.cynezo.yuekan.common.view.popupwindow.LoadingPopup;

public abstract class BaseFragmentActivity extends AppCompatActivity implements ThemeColors {

    protected Context context;
    protected LinearLayout rootLayout;
    protected TitleBar titleBar;
    protected View loadingLayout;
    protected FrameLayout contentLayout;
    protected LinearLayout wrongLayout;

    protected AlertDialog loadingDialog;

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetry();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because the overrides below need contentLayout, which is
        // not looked up yet.
        super.setContentView(R.layout.activity_base);
        context = this;
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        loadingLayout = findViewById(R.id.loadingLayout);
        ImageView loadingGif = (ImageView) findViewById(R.id.loading);
        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
        wrongLayout = (LinearLayout) findViewById(R.id.wrongLayout);
        wrongLayout.setOnClickListener(retryListener);

        ImageLoader.load(context, R.drawable.boyi_load, loadingGif);

        // Below API 23 the status bar keeps its default look and the root does not fit system
        // windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScreenUtil.setTranslucentStatusBar(this);
            ScreenUtil.applyStatusBarStyle(this);
            rootLayout.setFitsSystemWindows(true);
        }

        initView();
        initData();
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        // attachToRoot is true, so the inflated views go straight into contentLayout.
        LayoutInflater.from(context).inflate(layoutResId, contentLayout, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    protected abstract void initView();

    protected abstract void initData();

    protected void onRetry() {}

    public void showLoading(String msg) {
        // Passes any earlier dialog to dismissLoading before the field is replaced.
        hideLoading();
        loadingDialog = LoadingPopup.showLoading(context, msg);
    }

    public void hideLoading() {
        LoadingPopup.dismissLoading(loadingDialog);
    }

}
