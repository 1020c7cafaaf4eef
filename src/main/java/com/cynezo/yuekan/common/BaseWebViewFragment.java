/*
 * Hosts a web page inside the fragment frame, with the title bar hidden. initView adds a web
 * widget to the content area and wires its progress bar, refresh listener and JavaScript bridge. A
 * finished load ends a pull refresh or hides the first-load spinner, and a load error shows the
 * error view. Both a pull and a retry call the subclass's reload.
 */
package com.cynezo.yuekan.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.view.webview.BoyiWebWidget;
import com.cynezo.yuekan.common.view.webview.WebJsBridge;

public abstract class BaseWebViewFragment extends BaseFragment {

    protected BoyiWebWidget webWidget;

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webWidget.setProgress(newProgress);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // A running refresh means this load came from a pull; otherwise it is the first load
            // and the spinner is hidden.
            if (webWidget.isRefreshing()) {
                webWidget.stopRefresh();
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
        titleBar.setVisibility(View.GONE);

        webWidget = new BoyiWebWidget(context);
        webWidget.setWebChromeClient(webChromeClient);
        webWidget.setWebViewClient(webViewClient);
        webWidget.setRefreshListener(refreshListener);
        // The bridge is given the hosting activity rather than the fragment.
        webWidget.setJsAndroid(new WebJsBridge(getActivity(), webWidget));
        webWidget.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(webWidget);
    }

    @Override
    protected void onRetry() {
        // Restores the loading state that onReceivedError covered before reloading.
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        reload();
    }

    protected abstract void reload();

}
