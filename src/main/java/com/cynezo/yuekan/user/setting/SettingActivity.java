/*
 * Settings screen that shows the logout button only to signed-in non-visitor users, reports and
 * clears the cache, and routes each row to its screen, with some rows sending signed-out users to
 * login instead. initView binds the layout, initData registers with EventBus and fills the cache
 * tip, and onDestroy unregisters, so the subscriber lives from data setup to destruction. Logging
 * out resets the shared AppUser to a visitor locally, broadcasts the change, then requests a new
 * session from the server and stores the returned uid and token. Cache clearing runs on an
 * AsyncTask, and the size tip is recomputed afterwards.
 */
package com.cynezo.yuekan.user.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.common.view.BoyiItemView;
import com.cynezo.yuekan.common.view.textview.MagnetTextView;
import com.cynezo.yuekan.user.UserInfoModifyActivity;
import com.cynezo.yuekan.user.login.LoginActivity;

import java.io.File;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.logOut) MagnetTextView mLogOut;
    @BindView(R.id.clearMemoryItem) BoyiItemView mClearMemory;

    /**
     * One Intent is reused by the row handlers; each sets its own target class before starting,
     * while extras put on it by earlier clicks stay attached.
     */
    Intent intent = new Intent();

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
        titleBar.setMiddleText(title);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // setContentView must come before ButterKnife.bind, since binding looks up the logout and
        // cache views in the inflated layout and requires them to exist.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; the subscriber below receives Message
        // events on the main thread.
        EventBus.getDefault().register(this);
        if (YueKan.getAppUser().isLogin() && ! YueKan.getAppUser().isVisitor) {
            mLogOut.setVisibility(View.VISIBLE);
        } else {
            mLogOut.setVisibility(View.GONE);
        }
        // The cache size is computed synchronously on the UI thread by walking the cache directory
        // tree.
        String size = formatSize(getCacheSize());
        mClearMemory.setTip(size);
    }

    // 处理事件总线
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
        int what = message.what;
        // On event 10000 the button is shown again for non-visitors; it is never hidden here, so
        // other codes leave its visibility unchanged.
        if (what == 10000) {
            if (!YueKan.getAppUser().isVisitor) {
                mLogOut.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.pushManageItem)
    void onPushManageItemClick() {
        // Signed-in users go to the push settings screen and the click is counted; everyone else
        // is sent to login.
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "sz_1");
            intent.setClass(context, PushUpdateManagerActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.autoBuyManageItem)
    void onAutoBuyManageItemClick() {
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "sz_2");
            intent.setClass(context, AutoBuyManagerActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.clearMemoryItem)
    void onClearMemoryItemClick() {
        MobclickAgent.onEvent(context, "sz_3");
        // An empty cache gives an immediate toast, and no background task is started.
        if (getCacheSize() == 0) {
            YueKan.toast(YueKan.INFO, "已经清理干净啦！");
        } else {
            new ClearCacheTask().execute();
        }
    }

    @OnClick(R.id.modifyInfoItem)
    void onModifyInfoItemClick() {
        // Unlike the push and auto-buy rows, editing the profile also requires a non-visitor
        // account.
        if (YueKan.getAppUser().isLogin() && !YueKan.getAppUser().isVisitor) {
            MobclickAgent.onEvent(context, "sz_4");
            intent.setClass(context, UserInfoModifyActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.recommendItem)
    void onRecommendItemClick() {
        MobclickAgent.onEvent(context, "sz_6");
        intent.setClass(context, BoyiWebActivity.class);
        intent.putExtra("index", "http://sc.reader.example");
        intent.putExtra("path", "/sc/invite/index");
        startActivity(intent);
    }

    @OnClick(R.id.aboutUsItem)
    void onAboutUsItemClick() {
        MobclickAgent.onEvent(context, "sz_5");
        startActivity(new Intent(context, AboutUsActivity.class));
    }

    @OnClick(R.id.logOut)
    void onLogOutClick() {
        // The local account is downgraded to a visitor and saved before the server request, so the
        // UI shows the logout even if the request fails; onFailure only hides the loading view.
        showLoading("正在退出登录");
        mLogOut.clearAnimation();
        mLogOut.setVisibility(View.GONE);
        AppUser appUser = YueKan.getAppUser();
        appUser.nickname = "游客" + appUser.userId;
        appUser.token = "";
        appUser.money = 0;
        appUser.voucher = 0;
        appUser.points = 0;
        appUser.isVisitor = true;
        appUser.save();
        // Posting AppUser.INFO_LOADED lets other subscribers refresh from the visitor state that
        // was just saved.
        Message message = Message.obtain();
        message.what = AppUser.INFO_LOADED;
        EventBus.getDefault().post(message);
        requestLogout();
    }

    /**
     * 获取缓存目录
     */
    private File getCacheDirectory() {
        // Prefers external cache storage; Android returns null there when it is unavailable, and
        // the internal cache directory is used instead.
        File file = getExternalCacheDir();
        if (file == null)
            file = getCacheDir();
        return file;
    }

    /**
     * 计算缓存的大小
     */
    private long getCacheSize() {
        return getDirSize(getCacheDirectory());
    }

    /**
     * Recursively sums file lengths; a subdirectory contributes the total of its contents, not the
     * size of its own entry.
     */
    private long getDirSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * 换算缓存的大小
     */
    private String formatSize(long size) {
        String result;
        // Divides by 1024 step by step to pick the largest unit whose value is at least one, then
        // rounds half-up to two decimals; for example 500 gives "500 byte", and 1536 gives
        // 1536/1024 = 1.5, shown as "1.50 K".
        long kb = 1024;
        long temp = size / kb;
        if (temp < 1) {
            result = size + " byte";
        } else {
            long mb = kb * 1024;
            temp = temp / kb;
            if (temp < 1) {
                // Going through String.valueOf keeps BigDecimal from carrying the full binary
                // expansion of the double before rounding.
                BigDecimal bd = new BigDecimal(String.valueOf(size / (double) kb));
                result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " K";
            } else {
                long gb = mb * 1024;
                temp = temp / kb;
                if (temp < 1) {
                    BigDecimal bd = new BigDecimal(String.valueOf(size / (double) mb));
                    result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " M";
                } else {
                    long tb = gb * 1024;
                    temp = temp / kb;
                    if (temp < 1) {
                        BigDecimal bd = new BigDecimal(String.valueOf(size / (double) gb));
                        result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " G";
                    } else {
                        // Anything of 1024 GB or more is shown in T, since there is no larger
                        // unit.
                        BigDecimal bd = new BigDecimal(String.valueOf(size / (double) tb));
                        result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " T";
                    }
                }
            }
        }
        return result;
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Deletes top-level files directly and hands each subdirectory to deleteDir; the cache
        // directory itself is kept.
        for (File file : getCacheDirectory().listFiles()) {
            if (file.isFile())
                file.delete();
            else
                deleteDir(file);
        }
    }

    /**
     * 删除文件夹
     */
    private void deleteDir(File dir) {
        // The directory itself is removed only when it was already empty; otherwise each child is
        // deleted, and subdirectories are handled first by recursion.
        File[] dirFiles = dir.listFiles();
        if (dirFiles.length == 0) {
            dir.delete();
        } else {
            for (File file : dirFiles) {
                if (file.isDirectory())
                    deleteDir(file);
                file.delete();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker, so
     * file deletion stays off the main thread while the loading view and size tip are touched only
     * from the UI thread.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading("正在清理···");
        }

        @Override
        protected Void doInBackground(Void... params) {
            clearCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideLoading();
            YueKan.toast(YueKan.SUCCESS, "清理成功！");
            // The size is measured again after clearing rather than set to zero, so any files that
            // remain are still reported.
            String size = formatSize(getCacheSize());
            mClearMemory.setTip(size);
        }
    }

    /**
     * Sends the session request through Api.login; on the success code with status 1, it stores
     * the new session in preferences before reloading AppUser.
     */
    private void requestLogout() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                String errCode = JsonUtil.getString(response, "ServerNo");
                // "SN000" is the success code. Any other code is passed to Api.handleServerError.
                if ("SN000".equals(errCode)) {
                    JSONObject result = JsonUtil.getJSONObject(response, "ResultData");
                    if (JsonUtil.getInt(result, "status") == 1) {
                        int uid = JsonUtil.getInt(result, "uid");
                        String token = JsonUtil.getString(result, "token");
                        int tokenTime = JsonUtil.getInt(result, "token_time");
                        // For example, uid 42 becomes the app's lastId, and its token and
                        // tokenTime go into the user42 preferences group; lastLoginWay is set to 0
                        // before AppUser.reload() is called.
                        SpUtil.put("app", "lastId", uid);
                        SpUtil.put("user" + uid, "token", token);
                        SpUtil.put("user" + uid, "tokenTime", tokenTime);
                        SpUtil.put("app", "lastLoginWay", 0);
                        YueKan.getAppUser().reload();
                    } else {
                        // Any status other than 1 shows the server's msg text as a toast.
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
                    }
                } else {
                    Api.handleServerError(context, errCode);
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        };
        Api.login(callback);
    }
}
