/*
 * Signs a user in either by phone number and SMS code or by a share platform's account, and both
 * ways meet in login. login posts to the server on an io thread and handles the reply on the main
 * thread. onLoginReply keeps the uid, token and login way, resets the shelf time, reloads the
 * AppUser and pushes the shelf with Api.sync, then asks for the user's info. onLoggedIn runs
 * whether or not that info arrives, so the 10000 event and the closing of the page never wait on
 * it. While the auth code button is locked, countdownHandler ticks countdown down once a second,
 * and onDestroy drops any pending tick.
 */
package com.cynezo.yuekan.user.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import java.util.Locale;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录：手机号加短信验证码，或分享平台的账号。登录成功后保存 uid 和 token，把本机书架交给服务器，
 * 取回用户资料（10002），再发 10000 通知各页面，然后关闭。
 */
public class LoginActivity extends BaseActivity {

    /** lastLoginWay: 0 visitor (Splash, Setting), 1 phone, 2 share platform. */
    private static final int WAY_PHONE = 1;
    /**
     * onLoggedIn compares the way against this value to decide whether the bind phone page follows
     * the login.
     */
    private static final int WAY_PLATFORM = 2;

    private EditText mPhoneNum;
    private EditText mAuthCode;
    private TextView mGetAuthCode;

    /**
     * Seconds left before another code can be asked for. sendAuthCode shows the starting value,
     * and countdownHandler lowers it and puts it back to 60 when it reaches 0.
     */
    private int countdown = 60;

    /**
     * The page loads nothing before it can show, so the loading and content layouts are switched
     * by hand. The single clickListener serves every button, the title bar's left image included.
     */
    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(clickListener);
        titleBar.setMiddleText("登录");
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setContentView(R.layout.activity_user_login);

        mPhoneNum = (EditText) findViewById(R.id.phoneNum);
        mAuthCode = (EditText) findViewById(R.id.authCode);
        mGetAuthCode = (TextView) findViewById(R.id.getAuthCode);
        mGetAuthCode.setOnClickListener(clickListener);
        findViewById(R.id.login).setOnClickListener(clickListener);
        findViewById(R.id.wechat).setOnClickListener(clickListener);
        findViewById(R.id.qq).setOnClickListener(clickListener);
        findViewById(R.id.sina).setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
    }

    /**
     * Dispatches by view id; any view not matched here, such as the title bar's left image, goes
     * back.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.getAuthCode) {
                sendAuthCode();
            } else if (id == R.id.login) {
                loginWithPhone();
            } else if (id == R.id.wechat) {
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
            } else if (id == R.id.qq) {
                loginWithPlatform(SHARE_MEDIA.QQ);
            } else if (id == R.id.sina) {
                loginWithPlatform(SHARE_MEDIA.SINA);
            } else {
                onBackPressed();
            }
        }
    };

    /** The 11-digit phone number typed, or null after telling the user what is wrong. */
    private String readPhone() {
        String phone = mPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            YueKan.toast(YueKan.INFO, "请输入手机号");
            return null;
        } else if (!(TextUtils.isDigitsOnly(phone) && phone.length() == 11)) {
            YueKan.toast(YueKan.INFO, "手机号输入有误");
            return null;
        }
        return phone;
    }

    private void sendAuthCode() {
        String phone = readPhone();
        if (phone == null) {
            return;
        }
        // Both callbacks hide the loading dialog first, so it closes whatever the reply.
        showLoading("验证码发送中");
        // type 1: a login code (BindPhoneNumActivity asks type 4).
        Api.sendAuthCode(phone, 1, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                String serverNo = JsonUtil.getString(response, "ServerNo");
                // A code counts as sent only when ServerNo is SN000 and ResultData.status is 1;
                // any other status shows the server's msg instead.
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(response, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        // The button stays disabled and shows "60s" until the countdown re-enables
                        // it; the first tick is due one second later.
                        mGetAuthCode.setEnabled(false);
                        mGetAuthCode.setText(String.format(Locale.getDefault(), "%ds", countdown));
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        YueKan.toast(YueKan.FAIL, JsonUtil.getString(resultData, "msg"));
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }

    private void loginWithPhone() {
        String phone = readPhone();
        if (phone == null) {
            return;
        }
        String code = mAuthCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            YueKan.toast(YueKan.INFO, "请输入验证码");
            return;
        }
        // The keyboard is hidden before the loading dialog goes up.
        DateFormatUtil.hideSoftInput(mAuthCode, context);
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "phone", phone);
        JsonUtil.put(params, "code", code);
        login("/user/phone_login", params, WAY_PHONE);
    }

    /**
     * Signs in with the platform's account through UMeng; the server then logs in the user that
     * account belongs to (/user/third_login), and a new account is asked to bind a phone.
     */
    private void loginWithPlatform(final SHARE_MEDIA platform) {
        UMShareAPI.get(context).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                JSONObject params = JsonUtil.newObject();
                // The platform goes up as its SHARE_MEDIA name in lower case, so WEIXIN is sent as
                // "weixin". The openid, nickname and head come from UMeng's profile map under uid,
                // name and iconurl.
                JsonUtil.put(params, "platform", media.name().toLowerCase(Locale.ROOT));
                JsonUtil.put(params, "openid", data.get("uid"));
                JsonUtil.put(params, "nickname", data.get("name"));
                JsonUtil.put(params, "head", data.get("iconurl"));
                login("/user/third_login", params, WAY_PLATFORM);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable error) {
                // Errors and cancels only show a toast; nothing is sent to the server.
                YueKan.toast(YueKan.FAIL, "登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                YueKan.toast(YueKan.INFO, "已取消登录");
            }
        });
    }

    /** Asks the server for a login; its reply is the visitor login's (uid, token, token_time). */
    private void login(String path, JSONObject params, final int way) {
        showLoading("正在登录···");
        // The parameters are encoded first and then wrapped together with the path by buildParams.
        // The subscription is handed to addDisposable.
        addDisposable(ApiClient.getInstance().post(path, ApiClient.buildParams(path, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        onLoginReply(JsonUtil.parse(data), way);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // On a network failure nothing is stored and the page stays open.
                        hideLoading();
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                    }
                }));
    }

    /** Stores the login the server gave (uid, token, token_time), as SplashActivity does for a visitor. */
    private void onLoginReply(JSONObject response, final int way) {
        // Each failure path hides the loading dialog itself, because onLoggedIn, which hides it on
        // success, is not reached from them.
        String serverNo = JsonUtil.getString(response, "ServerNo");
        JSONObject result = JsonUtil.getJSONObject(response, "ResultData");
        if (!"SN000".equals(serverNo)) {
            hideLoading();
            Api.handleServerError(context, serverNo);
            return;
        } else if (JsonUtil.getInt(result, "status") != 1) {
            hideLoading();
            YueKan.toast(YueKan.FAIL, JsonUtil.getString(result, "msg"));
            return;
        }
        // The account's values go into a group named "user" plus the uid, so uid 42 writes to
        // "user42". lastId in the "app" group records which group belongs to the signed-in user.
        int uid = JsonUtil.getInt(result, "uid");
        SpUtil.put("app", "lastId", uid);
        SpUtil.put("user" + uid, "token", JsonUtil.getString(result, "token"));
        SpUtil.put("user" + uid, "tokenTime", JsonUtil.getInt(result, "token_time"));
        SpUtil.put("user" + uid, "isVisitor", false);
        SpUtil.put("app", "lastLoginWay", way);
        // The new user's shelf is fetched whole on 10000.
        SpUtil.put("app", "shelfTime", 0);
        YueKan.getAppUser().reload();
        // The books on this device's shelf go to the account; the server keeps what it accepts.
        Api.sync(null);
        // The info is used only when ServerNo is SN000 and status is 1; it is then parsed, saved
        // and announced with INFO_LOADED. On any other reply, and on a network failure, the login
        // still completes through onLoggedIn.
        Api.getUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject info = JsonUtil.getJSONObject(json, "ResultData");
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo")) && JsonUtil.getInt(info, "status") == 1) {
                    BeanParser.parseUser(info);
                    YueKan.getAppUser().save();
                    post(AppUser.INFO_LOADED);
                }
                onLoggedIn(way);
            }

            @Override
            public void onFailure(String msg) {
                onLoggedIn(way);
            }
        });
    }

    /**
     * 10000 is posted before finish, so the pages listening on EventBus can refresh for the new
     * user while this page closes.
     */
    private void onLoggedIn(int way) {
        hideLoading();
        post(10000);
        YueKan.toast(YueKan.SUCCESS, "登录成功");
        // A share platform's account has no phone yet: the bind page offers it (and may be skipped).
        if (way == WAY_PLATFORM && YueKan.getAppUser().accountFlag == 0) {
            startActivity(new Intent(context, BindPhoneNumActivity.class));
        }
        // The page closes on every successful login, including when the bind page was just
        // started.
        finish();
    }

    /**
     * Sends a Message with only what set on the default EventBus; subscribers such as
     * MonthVipActivity's onEventBus branch on it.
     */
    private static void post(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        EventBus.getDefault().post(msg);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the handler, which writes to the button, does not keep running
        // after the page is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Ticks once per second until the auth code button can be used again.
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Starting from 60, the first tick shows "59s". The sixtieth tick reaches 0,
            // re-enables the button and sets countdown back to 60 for the next request.
            countdown -= 1;
            if (countdown <= 0) {
                countdown = 60;
                mGetAuthCode.setEnabled(true);
                mGetAuthCode.setText("获取验证码");
            } else {
                mGetAuthCode.setText(String.format(Locale.getDefault(), "%ds", countdown));
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
