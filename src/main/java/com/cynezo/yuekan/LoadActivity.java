/*
 * Entry screen that gets permissions in place, then shows an ad in rootLayout before moving on to
 * SplashActivity. On API 23 and up it asks only for whichever of phone state, external storage
 * write and fine location are missing. When all three are granted, or below API 23, it calls
 * loadAd. Any denial sends the user to this app's system settings page and closes the screen. The
 * no-ad and dismissed callbacks open SplashActivity and finish.
 */
package com.cynezo.yuekan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mo.ad.AdLoader;
import com.mo.ad.core.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目启动后第一个界面
 * 用来申请权限并请求广告
 */
public class LoadActivity extends Activity {

    /**
     * Container the ad loader draws the ad views into.
     */
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
        setContentView(rootLayout);
        // 6.0 以上需要先请求权限
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            // 请求广告
            loadAd();
        }
    }

    private void loadAd(){
        AdLoader.loadAd(this, rootLayout, new AdLoader.AdListener() {
            @Override
            public void onNoAD(int error) {
                System.out.println("onNoAD~~~" + error);
                // With no ad to show, startup moves straight on to SplashActivity.
                startActivity(new Intent(LoadActivity.this, SplashActivity.class));
                finish();
            }

            @Override
            public void onADLoaded(AdManager adManager, List<? extends View> views) {
                // Nothing navigates here; the screen only moves on when the ad is dismissed.
                System.out.println("onADLoaded~~~");
            }

            @Override
            public void onADClicked(AdManager adManager) {

            }

            @Override
            public void onADDismissed() {
                // Same exit as onNoAD; finishing keeps this screen out of the back stack.
                startActivity(new Intent(LoadActivity.this, SplashActivity.class));
                finish();
            }

            @Override
            public void onADClosed() {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        // 判断读取手机状态权限
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // 判断读写权限
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 判断定位权限
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // An empty list means all three permissions are already granted, so no dialog is shown.
        if (permissions.size() == 0) {
            // 权限均已授予,请求广告
            loadAd();
        } else {
            String permissionStrings[] = new String[permissions.size()];
            permissions.toArray(permissionStrings);
            // The code 1024 is checked in onRequestPermissionsResult to recognise this request.
            requestPermissions(permissionStrings, 1024);
        }
    }

    /**
     * Returns false on the first denied result. An empty array has nothing to check and counts as
     * granted.
     */
    private boolean allPermissionsGranted(int[] grantResults){
        for(int result: grantResults){
            if(result == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both a different request code and any denied permission land in the else branch.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            // 权限请求成功,请求广告
            loadAd();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            // Once finished, the app must be started again after the user grants the permissions
            // in settings.
            finish();
        }
    }
}
