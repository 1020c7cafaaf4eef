package com.cynezo.yuekan.common.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.user.account.VoucherHelpActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A web page's window.android calls, made on a web screen as its page would make them. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

    private VoucherHelpActivity activity;
    private WebJsBridge page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(VoucherHelpActivity.class).setup().get();
        page = (WebJsBridge) shadowOf(findWebView(activity.getWindow().getDecorView())).getJavascriptInterface("android");
    }

    public static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void pageOpensBookPage() {
        page.openWork(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("wid", 0));
    }

    @Test
    public void badBookIdOpensNothing() {
        page.openWork(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip);
        assertEquals("页面参数错误", tip.getText().toString());
    }
}
