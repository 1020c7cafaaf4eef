/*
 * Hosts a web page inside the activity frame. initView puts a web widget into the content area,
 * with a back arrow in the title bar. Page progress drives the widget's progress bar, and the page
 * title becomes the title bar text. A finished load ends either a pull refresh or the first-load
 * spinner, and a load error shows the error view. A pull and a retry both call the subclass's
 * reload.
 */
package com.cynezo.yuekan.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.view.webview.BoyiWebWidget;
import com.cynezo.yuekan.common.view.webview.WebJsBridge;

import java.util.regex.Pattern;

public abstract class BaseWebViewActivity extends BaseActivity {

    protected BoyiWebWidget webWidget;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webWidget.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles that are just URLs are not shown
            if (!Pattern.compile("http(s)?://").matcher(title).find()) {
                titleBar.setMiddleText(title);
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished load ends the pull refresh if one is running; otherwise it is the first
            // load and the spinner is hidden.
            if (webWidget.isRefreshing()) {
                webWidget.stopRefresh();
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only shows the error view; onRetry hides it again and shows the loading view before
            // reloading.
            wrongLayout.setVisibility(View.VISIBLE);
        }
    };

    private BaseHeaderView.RefreshListener refreshListener = new BaseHeaderView.RefreshListener() {
        @Override
        public void onRefresh(BaseHeaderView header) {
            reload();
        }
    };

    @Override
    protected void initView() {
        // Transparent and not clickable or focusable, so the loading overlay does not block
        // touches to the page.
        loadingLayout.setBackgroundColor(0x00000000);
        loadingLayout.setFocusable(false);
        loadingLayout.setClickable(false);
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backListener);

        webWidget = new BoyiWebWidget(context);
        webWidget.setWebChromeClient(webChromeClient);
        webWidget.setWebViewClient(webViewClient);
        webWidget.setRefreshListener(refreshListener);
        webWidget.setJsAndroid(new WebJsBridge(this, webWidget));
        webWidget.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(webWidget);
    }

    @Override
    protected void onRetry() {
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        reload();
    }

    /**
     * Loads or reloads the page; called on a pull refresh and on retry.
     */
    protected abstract void reload();

}
