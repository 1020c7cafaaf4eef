/*
 * Application class whose onCreate fills the shared statics read through the getters: app config
 * preferences, the AppUser named by lastId and one OkHttpClient. It then starts crash reporting,
 * ads, analytics, sharing and push. It also listens on EventBus to refresh the shelf, trims the
 * shelf cache under memory pressure and offers one shared status toast. The statics stay null
 * until onCreate runs.
 */
package com.cynezo.yuekan;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalnerex.sdk.SdkEntry;
import com.mo.ad.AdLoader;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.AppManager;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.shelf.ShelfManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YueKan extends Application implements ThemeColors {

    private static OkHttpClient okHttpClient;
    private static SharedPreferences config;
    private static AppUser appUser;
    private static YueKan application;
    /**
     * Channel from the UMENG_CHANNEL manifest meta-data, passed to AdLoader and SdkEntry; stays
     * null if the package lookup fails.
     */
    public static String cid;
    /**
     * Toast status codes; StatusType limits toast's status argument to these at source level.
     */
    public static final int NORMAL = 0;
    public static final int SUCCESS = 1;
    public static final int INFO = 2;
    public static final int FAIL = 3;
    public static boolean SINA_ENABLE;
    public static boolean WX_ENABLE;
    public static boolean QQ_ENABLE;

    @IntDef({NORMAL, SUCCESS, INFO, FAIL})
    @Retention(RetentionPolicy.SOURCE)
    private @interface StatusType {
    }

    /**
     * Copies the build flag and feeds the share Config.DEBUG and the JPush debug mode.
     */
    public static boolean DEBUG = BuildInfo.DEBUG_MODE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the inits below and the static getters can use it.
        application = this;
        AppManager.getInstance().init(application);

        Bugly.init(application, "", false);

        EventBus.getDefault().register(this);
        // SplashActivity's login later rewrites lastId in these preferences and reloads this
        // AppUser.
        config = SpUtil.getPreferences("app");
        appUser = AppUser.load(SpUtil.getInt(config, "lastId"));

        // One client shared through getOkHttpClient, with 20 second connect, write and read
        // timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        okHttpClient = builder.build();
        // Only NameNotFoundException is caught; on that path AdLoader.init is skipped and cid
        // stays null.
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            cid = appInfo.metaData.get("UMENG_CHANNEL").toString();
            AdLoader.init(this,"",cid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SdkEntry adServer = SdkEntry.getInstance();
        // Initialised with an id equal to BuildInfo.APP_ID, the channel twice and a ten-digit
        // random string, then stopped at once.
        adServer.init(this, "1951", cid, cid, getRandomStr(10));
        adServer.stop();
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(true);
        UMShareAPI.get(application);
        Config.DEBUG = DEBUG;
        // Each share platform is configured only when its key is non-empty; Sina is gated on the
        // SINA_APP_KEY string resource.
        WX_ENABLE = !TextUtils.isEmpty(BuildInfo.WX_APP_ID_EXTRA);
        if (WX_ENABLE) PlatformConfig.setWeixin(BuildInfo.WX_APP_ID_EXTRA, BuildInfo.SHARE_KEY_EXTRA);
        QQ_ENABLE = !TextUtils.isEmpty(BuildInfo.QQ_APP_ID_EXTRA);
        if (QQ_ENABLE) PlatformConfig.setQQZone(BuildInfo.QQ_APP_ID_EXTRA, BuildInfo.SHARE_KEY_EXTRA);
        SINA_ENABLE = !TextUtils.isEmpty(getString(R.string.SINA_APP_KEY));
        if (SINA_ENABLE) {
            PlatformConfig.setSinaWeibo(
                    SINA_APP_KEY, SINA_APP_SECRET, BuildInfo.SINA_CALLBACK);
        }
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(application).setShareConfig(config);
        MobclickAgent.setDebugMode(true);
        JPushInterface.setDebugMode(DEBUG);
        JPushInterface.init(application);

    }

    /**
     * Concatenates length random decimal digits, so leading zeros are kept: length 3 might give
     * 507 or 042, and a zero or negative length gives an empty string.
     */
    public static String getRandomStr(int length) {
        String random = "";
        Random rand = new Random();
        for (int i = 0; i < length; i++) {
            int randNum = rand.nextInt(10);
            random += randNum;
        }
        return random;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static SharedPreferences getConfig() {
        return config;
    }

    public static AppUser getAppUser() {
        return appUser;
    }

    /**
     * Every trim level, however mild, clears the shelf cache.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ShelfManager.trimCache(application);
    }

    /**
     * Runs on the main thread and acts only on messages whose what is 10000, refreshing the shelf
     * with the shelfTime saved in the app preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
        if (message.what == 10000) {
            int shelfTime = SpUtil.getInt("app", "shelfTime");
            ShelfManager.refresh(application, shelfTime);
        }
    }

    /**
     * The toast currently shown; each new call cancels it so tips replace one another instead of
     * queueing.
     */
    private static Toast commonToast;

    /**
     * Shows a centred short toast with the tip and an icon for SUCCESS, INFO or FAIL, while NORMAL
     * or any other value hides the icon. It uses the application context, so it works without an
     * activity but only after onCreate, and it returns the toast so callers can cancel it.
     */
    public static Toast toast(@StatusType int status, String tip) {
        if (commonToast != null) {
            commonToast.cancel();
            commonToast = null;
        }
        View layout = LayoutInflater.from(application).inflate(R.layout.layout_tip_toast, null, false);
        ImageView icon = (ImageView) layout.findViewById(R.id.icon);
        TextView mTip = (TextView) layout.findViewById(R.id.tip);
        mTip.setText(tip);
        icon.setVisibility(View.VISIBLE);
        switch (status) {
            case SUCCESS:
                icon.setImageResource(R.drawable.tip_icon_success);
                break;
            case INFO:
                icon.setImageResource(R.drawable.tip_icon_info);
                break;
            case FAIL:
                icon.setImageResource(R.drawable.tip_icon_fail);
                break;
            default:
                icon.setVisibility(View.GONE);
                break;
        }
        commonToast = new Toast(application);
        commonToast.setView(layout);
        commonToast.setGravity(Gravity.CENTER, 0, 0);
        commonToast.setDuration(Toast.LENGTH_SHORT);
        commonToast.show();
        return commonToast;
    }

    public static YueKan getApplication() {
        return application;
    }
}
