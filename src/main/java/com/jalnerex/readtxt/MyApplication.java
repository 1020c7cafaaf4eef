/*
 * Process-wide Application that sets up shared state and the Bugly, Mob, Mo and Umeng SDKs once at
 * startup, and hands that state out through static getters. The shared state is one OkHttpClient
 * with 20-second connect, write and read timeouts, the "app" preferences, and the current UserInfo
 * restored from the stored lastId. attachBaseContext runs before onCreate and installs MultiDex
 * and Tinker support first. The static fields stay null until onCreate has run.
 */
package com.jalnerex.readtxt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;
import com.mo.union.Mo;
import com.mob.MobSDK;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    public static String cid;

    private static SharedPreferences config;
    private static MyApplication instance;
    private static OkHttpClient okHttpClient;
    private static UserInfo userInfo;

    @Override
    public void onCreate() {

        super.onCreate();
        // Assigned before anything else so that getApplication(), which this method calls later
        // for the Umeng scenario setting, returns this instance.
        instance = this;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 初始化APP信息
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", true);
        builder.connectTimeout(20, TimeUnit.SECONDS);//设置连接超时时间
        builder.writeTimeout(20,TimeUnit.SECONDS);//设置写入超时时间
        builder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
        // Built once and shared through getOkHttpClient(), so every caller uses the same timeouts
        // and connection pool.
        okHttpClient = builder.build();

        config = SharedPreferencesUtil.getSharedPreferences("app");
        // Restores the user whose id was last saved under lastId in the app preferences.
        userInfo = UserInfo.get(SharedPreferencesUtil.getInt(config, "lastId"));

        MobSDK.init(this);
        try {
            // The channel comes from the UMENG_CHANNEL manifest meta-data. If the package lookup
            // fails with NameNotFoundException, cid stays null and Mo.init is skipped.
            cid = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL").toString();
            Mo.init(this, "10003", cid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(MyApplication.getApplication(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load; Tinker support is installed right after it.
        MultiDex.install(base);
        Beta.installTinker();
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
    // 获取app实例
    public static MyApplication getApplication(){return instance;}
    // 获取用户信息
    public static UserInfo getUserInfo() {
        return userInfo;
    }
    // 设置userInfo
    public static void setUserInfo(UserInfo info) {
        // Only replaces the in-memory reference; this method writes nothing to the preferences.
        userInfo = info;
    }
}
