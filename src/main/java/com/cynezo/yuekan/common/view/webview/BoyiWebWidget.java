/*
 * Builds a WebView inside a PullRefreshLayout under its refresh header, and lays a horizontal
 * progress bar across the top of the outer FrameLayout. Callers supply the page and chrome
 * clients, the header's refresh listener and the JS bridge; the widget itself keeps no load state.
 * The bar changes only when a caller passes a value to setProgress, and the refresh state is read
 * from and ended on the layout.
 */
package com.cynezo.yuekan.common.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;

/**
 * A WebView under a pull-to-refresh header, with a thin load progress bar along the top. Pages
 * reach the app through the WebJsBridge set with setJsAndroid, as window.android.
 */
public class BoyiWebWidget extends FrameLayout {

    private static final String JS_NAME = "android";

    private PullRefreshLayout refreshLayout;
    private RefreshHeaderView refreshHeader;
    private WebView webView;
    private ProgressBar progressBar;
    private WebJsBridge jsAndroid;

    public BoyiWebWidget(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BoyiWebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new PullRefreshLayout(context);
        refreshHeader = new RefreshHeaderView(context);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        refreshLayout.addView(refreshHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The refresh layout is added before the progress bar, so the FrameLayout draws the bar
        // over the page.
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The height is 2dp in pixels: at density 3.0 the bar is Math.round(6.0) = 6 px tall.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(2 * getResources().getDisplayMetrics().density)));
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /** Called when the user pulls the page down to reload it. */
    public void setRefreshListener(BaseHeaderView.RefreshListener listener) {
        refreshHeader.setOnRefreshListener(listener);
    }

    public void setJsAndroid(WebJsBridge bridge) {
        jsAndroid = bridge;
        // The page sees the bridge as window.android, and the field keeps it for getJsAndroid.
        webView.addJavascriptInterface(bridge, JS_NAME);
    }

    public WebJsBridge getJsAndroid() {
        return jsAndroid;
    }

    /** Load progress 0-100; the bar hides once the page is loaded. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Any value below 100 shows the bar: 0 shows it and 100 hides it. ProgressBar clamps the
        // value into 0..max.
        progressBar.setVisibility(progress < 100 ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void stopRefresh() {
        // Nothing in the widget ends a refresh when a page finishes loading, so callers end a
        // pull's refresh here.
        refreshLayout.stopRefresh();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
