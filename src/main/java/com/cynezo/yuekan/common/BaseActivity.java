/*
 * Gives each screen a shared frame: onCreate installs the base layout with a title bar, a loading
 * view, a content area and an error view, styles the status bar, then calls initView and then
 * initData. Both setContentView overloads are redirected, so a subclass's own layout lands inside
 * the content area and the frame stays around it. Resume and pause report the page by class simple
 * name to the analytics agent. A tap on the error view calls onRetry, and onDestroy disposes every
 * subscription registered through addDisposable.
 */
package com.cynezo.yuekan.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.disposables.Disposable;
import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.ScreenUtil;
import com.cynezo.yuekan.common.view.TitleBar;
import com.cynezo.yuekan.common.view.popupwindow.LoadingPopup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ThemeColors {

    protected Context context;
    protected LinearLayout rootLayout;
    protected TitleBar titleBar;
    protected View loadingLayout;
    protected FrameLayout contentLayout;
    protected LinearLayout wrongLayout;

    protected AlertDialog loadingDialog;
    /**
     * Subscriptions registered by subclasses; onDestroy disposes each non-null one so no callback
     * runs after the screen is gone.
     */
    protected List<Disposable> disposables = new ArrayList<>();

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetry();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is needed because this class's own overrides add to
        // contentLayout, which is still null at this point.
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

        ScreenUtil.setTranslucentStatusBar(this);
        ScreenUtil.applyStatusBarStyle(this);
        rootLayout.setFitsSystemWindows(true);

        // initView runs before initData, so loading code can use views the subclass built; both
        // run only after every frame field is set.
        initView();
        initData();
    }

    @Override
    public void setContentView(View view) {
        // Adds into the content area instead of replacing the window content, so the title bar,
        // loading and error views stay in place.
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        LayoutInflater.from(context).inflate(layoutResId, contentLayout, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(context);
    }

    protected void onRetry() {}

    public void showLoading(String msg) {
        // Hands the previous dialog to dismissLoading before the field is overwritten with the new
        // one.
        hideLoading();
        loadingDialog = LoadingPopup.showLoading(context, msg);
    }

    public void hideLoading() {
        LoadingPopup.dismissLoading(loadingDialog);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Null entries are skipped; the list itself is never cleared.
        for (int i=0; i<disposables.size(); i++) {
            Disposable disposable = disposables.get(i);
            if (disposable != null)
                disposable.dispose();
        }
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

}
