package com.cynezo.yuekan;

import android.app.ActivityManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.BaseWebViewActivity;
import com.cynezo.yuekan.common.view.popupwindow.SharePopup;
import com.cynezo.yuekan.home.HomeActivity;

/**
 * A web page of the app's sites: the host "index" plus the page "path" (with the user's query).
 * "pagefresh" reloads the page each time the screen comes back to the front; "share" puts a share
 * button in the title bar for "shareUrl" ("shareTitle", "shareDesc", "shareImg"; "shareType" is
 * the share source), and "sharefresh" reloads the page after the share menu closes. A page opened
 * from a push ("push") with nothing under it goes back to HomeActivity.
 */
public class BoyiWebActivity extends BaseWebViewActivity {

    private String url;
    private boolean pageFresh;
    private SharePopup sharePopup;

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        url = intent.getStringExtra("index") + Api.buildUrl(intent.getStringExtra("path"), "");
        pageFresh = intent.getBooleanExtra("pagefresh", false);
        if (intent.getBooleanExtra("share", false) && !TextUtils.isEmpty(intent.getStringExtra("shareUrl"))) {
            titleBar.setRightImageResource(R.drawable.boyi_share_icon_gray);
            titleBar.setRightImageViewOnClickListener(shareListener);
        }
    }

    @Override
    protected void initData() {
        reload();
    }

    @Override
    protected void reload() {
        webWidget.loadUrl(url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pageFresh) {
            reload();
        }
    }

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sharePopup == null) {
                Intent intent = getIntent();
                UMWeb web = new UMWeb(intent.getStringExtra("shareUrl"));
                web.setTitle(intent.getStringExtra("shareTitle"));
                web.setDescription(intent.getStringExtra("shareDesc"));
                web.setThumb(new UMImage(context, intent.getStringExtra("shareImg")));
                sharePopup = new SharePopup(BoyiWebActivity.this, intent.getIntExtra("shareType", 0), 0, web);
                if (intent.getBooleanExtra("sharefresh", false)) {
                    sharePopup.setOnDismissListener(new SharePopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            reload();
                        }
                    });
                }
            }
            sharePopup.show(titleBar);
        }
    };

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("push", false)) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager != null && activityManager.getRunningTasks(1).get(0).numRunning == 1) {
                startActivity(new Intent(context, HomeActivity.class));
            }
        }
        super.onBackPressed();
    }
}
