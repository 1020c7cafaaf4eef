/*
 * Splash screen that starts a visitor login, asks for runtime permissions and shows a splash ad
 * before handing off to the home or guide screen. initData fires loginVisitor, whose success
 * chains into syncUserInfo and the JPush alias, while the permission check leads to showSplashAd
 * once everything is granted. Ad callbacks and a three-second timeout post messages to a
 * main-looper Handler, which starts homeIntent and finishes. The shared adLoaded flag decides
 * whether the timeout or the ad callbacks do the navigation.
 */
package com.cynezo.yuekan;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.mo.ad.AdLoader;
import com.mo.ad.core.AdManager;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.WorkRecommend;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * MSG_JUMP opens homeIntent and finishes, MSG_COUNTDOWN ticks countdown once a second and
     * jumps at zero, and MSG_SHOW_AD reveals the ad layout and starts a three-tick countdown; the
     * literal 101 from showSplashAd is a separate timeout code.
     */
    private static final int MSG_JUMP = 0;
    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_SHOW_AD = 2;

    Intent homeIntent = new Intent();
    private int countdown = 0;
    /**
     * Set by onADLoaded or onNoAD; once it is true, the 101 timeout no longer navigates.
     */
    private boolean adLoaded = false;
    @BindView(R.id.adLayout)
    ViewGroup mAdLayout;
    private WorkRecommend pendingItem;

    /**
     * Hides the base layout's title bar and loading view, then swaps in the splash layout;
     * ButterKnife.bind must come after setContentView or mAdLayout would not be found in the new
     * view tree.
     */
    @Override
    protected void initView() {
        rootLayout.setFitsSystemWindows(false);

        titleBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Login runs asynchronously and does not gate navigation; the splash leaves whether it
        // succeeds or not.
        loginVisitor();
        // Runtime permission requests exist only from API 23; older versions grant them at
        // install, so the ad is shown at once.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            showSplashAd();
        }
        // Users whose app config holds a sex entry go to HomeActivity, others to GuideActivity.
        // Jump messages are handled later on the main looper, so the target is set before any of
        // them runs.
        homeIntent.setClass(context, YueKan.getConfig().contains("sex") ? HomeActivity.class : GuideActivity.class);
    }

    private void showSplashAd() {
        // Go home after 3 seconds unless an ad has loaded by then
        handler.sendEmptyMessageDelayed(101, 3000);
        // The timeout is posted before loading starts, so the splash still leaves if the loader
        // never calls back.
        AdLoader.loadSplash(this, mAdLayout, new AdLoader.AdListener() {
            @Override
            public void onADLoaded(AdManager adManager, List<? extends View> list) {
                System.out.println("onADLoaded~~~");
                adLoaded = true;
            }

            @Override
            public void onNoAD(int i) {
                System.out.println("" + i);
                adLoaded = true;
                handler.sendEmptyMessage(MSG_JUMP);
            }

            @Override
            public void onADClicked(AdManager adManager) {

            }

            @Override
            public void onADDismissed() {
                handler.sendEmptyMessage(MSG_JUMP);
            }

            @Override
            public void onADExposure() {
            }
        });
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The isFinishing check makes any MSG_JUMP that arrives after finish() do nothing.
            if (msg.what == MSG_JUMP && !isFinishing()) {
                startActivity(homeIntent);
                finish();
            } else if (msg.what == MSG_COUNTDOWN) {
                // Trace: MSG_SHOW_AD sets countdown to 3, ticks at one, two and three seconds take
                // it to 2, 1 and 0, and the tick at four seconds sees 0 and posts MSG_JUMP.
                if (countdown <= 0) {
                    handler.sendEmptyMessage(MSG_JUMP);
                } else {
                    countdown--;
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
            } else if (msg.what == MSG_SHOW_AD) {
                mAdLayout.setVisibility(View.VISIBLE);
                countdown = 3;
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }
            // Checked apart from the chain above: the 101 timeout leaves only if no ad callback
            // has set adLoaded, otherwise the ad callbacks decide.
            if (msg.what == 101 && !adLoaded) {
                startActivity(homeIntent);
                finish();
            }
        }
    };

    /**
     * Collects only those of phone state, storage write and fine location that are not yet
     * granted; with none missing the ad is shown, otherwise they are requested under code 1024,
     * which onRequestPermissionsResult matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> list = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (list.size() == 0) {
            showSplashAd();
        } else {
            String[] permissionRequest = new String[list.size()];
            list.toArray(permissionRequest);
            requestPermissions(permissionRequest, 1024);
        }
    }

    /**
     * Returns false on the first denied result; an empty array counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Goes on to the ad only for request 1024 with every result granted. Any denial or other code
     * shows a long toast asking the user to enable the needed permissions, opens this package's
     * settings page and finishes without going home.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && allGranted(grantResults)) {
            showSplashAd();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * When the response passes the ServerNo check and carries a ResultData object, stores that
     * object as a JSON string in the app config; failures are ignored.
     */
    private void fetchConfig() {
        Api.getConfig(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if ("".equals(JsonUtil.getString(object, "ServerNo"))) {
                    JSONObject result = JsonUtil.getJSONObject(object, "ResultData");
                    if (result != null) {
                        SpUtil.put(YueKan.getConfig(), "", result.toString());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Returns the first entry of lists only if the current time in seconds lies within its start
     * and end times, both ends included, and null otherwise or when lists is missing or empty.
     * Example: startTime 100 and endTime 200 give the item at 150 and at 200, but null at 201.
     */
    private WorkRecommend parseTargetItem(String json) {
        WorkRecommend targetItem = null;
        JSONObject jsonObject = JsonUtil.parse(json);
        JSONArray array = JsonUtil.getJSONArray(jsonObject, "lists");
        if (array != null && array.length() != 0) {
            JSONObject object = JsonUtil.getJSONObject(array, 0);
            if (object != null) {
                WorkRecommend item = WorkRecommend.parse(object);
                if (item.startTime <= DateFormatUtil.currentSeconds() && item.endTime >= DateFormatUtil.currentSeconds()) {
                    targetItem = item;
                }
            }
        }
        return targetItem;
    }

    /**
     * Back presses return false without reaching super.onKeyDown, so Activity's default back
     * handling, which begins there, is skipped; other keys pass through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With status 1, hands the data to BeanParser.parseUser, reads the current AppUser and copies
     * each field into that user's preferences, plus the account flag into the app config. Any
     * other status, a failed ServerNo check or a network failure clears the user's preferences,
     * removes lastId from the app preferences and reloads AppUser.
     */
    private void syncUserInfo() {
        Api.getUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if ("".equals(JsonUtil.getString(object, "ServerNo"))) {
                    JSONObject json = JsonUtil.getJSONObject(object, "ResultData");
                    int status = JsonUtil.getInt(json, "status");
                    if (status == 1) {
                        BeanParser.parseUser(json);
                        AppUser appUser = YueKan.getAppUser();
                        SharedPreferences config = appUser.preferences;
                        // A visitor keeps no profile: userId 1234 becomes nickname "1234", with
                        // head blank and account flag, level and vip at 0.
                        if (appUser.isVisitor) {
                            appUser.nickname = appUser.userId + "";
                            appUser.accountFlag = 0;
                            appUser.head = "";
                            appUser.level = 0;
                            appUser.vip = 0;
                        }
                        SpUtil.put(config, "head", appUser.head);
                        SpUtil.put(config, "nickName", appUser.nickname);
                        SpUtil.put(config, "", appUser.accountFlag);
                        SpUtil.put(config, "level", appUser.level);
                        SpUtil.put(config, "vip", appUser.vip);
                        SpUtil.put(config, "signDays", appUser.signDays);
                        SpUtil.put(config, "signDate", appUser.lastSignDate);
                        SpUtil.put(config, "money", appUser.money);
                        SpUtil.put(config, "voucher", appUser.voucher);
                        SpUtil.put(config, "monthDate", appUser.monthVipExpireTime);
                        SpUtil.put(config, "monthVip", appUser.isMonthVip);
                        SpUtil.put(config, "messageTag", appUser.hasNewMessage);
                        SpUtil.put(config, "birthday", appUser.birthday);
                        SpUtil.put(config, "signature", appUser.signature);
                        SpUtil.put(YueKan.getConfig(), "", appUser.accountFlag);
                    } else {
                        SpUtil.clear(YueKan.getAppUser().preferences);
                        SpUtil.remove("app", "lastId");
                        YueKan.getAppUser().reload();
                    }
                } else {
                    SpUtil.clear(YueKan.getAppUser().preferences);
                    SpUtil.remove("app", "lastId");
                    YueKan.getAppUser().reload();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                SpUtil.clear(YueKan.getAppUser().preferences);
                SpUtil.remove("app", "lastId");
                YueKan.getAppUser().reload();
            }
        });
    }

    /**
     * On status 1, stores uid as lastId in the app preferences and the token and token time in a
     * per-user file named user plus uid, so uid 42 uses user42. Failures are ignored and the
     * splash navigates regardless.
     */
    private void loginVisitor() {
        Api.login(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if ("".equals(JsonUtil.getString(object, "ServerNo"))) {
                    object = JsonUtil.getJSONObject(object, "ResultData");
                    int status = JsonUtil.getInt(object, "status");
                    if (status == 1) {
                        int uid = JsonUtil.getInt(object, "uid");
                        String token = JsonUtil.getString(object, "token");
                        int deadline = JsonUtil.getInt(object, "token_time");
                        SpUtil.put("app", "lastId", uid);
                        SpUtil.put("user" + uid, "token", token);
                        SpUtil.put("user" + uid, "tokenTime", deadline);
                        // isLogin is read before reload, so it reflects the user loaded earlier: a
                        // logged-in user without an isVisitor entry is marked non-visitor, no
                        // logged-in user means a visitor, and an existing entry is kept.
                        if (YueKan.getAppUser().isLogin() && !YueKan.getAppUser().preferences.contains("isVisitor")) {
                            SpUtil.put("user" + uid, "isVisitor", false);
                        } else if (!YueKan.getAppUser().isLogin()) {
                            SpUtil.put("user" + uid, "isVisitor", true);
                        }
                        SpUtil.put("app", "lastLoginWay", 0);
                        // Reload runs before syncUserInfo and the alias, which is set from the
                        // reloaded user's userId with sequence 0.
                        YueKan.getAppUser().reload();
                        syncUserInfo();
                        JPushInterface.setAlias(YueKan.getApplication(), 0, String.valueOf(YueKan.getAppUser().userId));
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

}
