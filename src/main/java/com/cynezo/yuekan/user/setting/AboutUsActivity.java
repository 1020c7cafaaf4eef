/*
 * Shows the app's name from the string resources and the installed version name from the
 * PackageManager. initView sets up the title and layouts, and initData fills the two texts.
 */
package com.cynezo.yuekan.user.setting;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backClickListener);
        titleBar.setMiddleText("关于我们");
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.appName)).setText(getString(R.string.app_name));
        String version;
        try {
            // The version is looked up for the app's own package.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the version stays blank and the text reads just "版本 ".
            version = "";
        }
        ((TextView) findViewById(R.id.version)).setText("版本 " + version);
    }
}
