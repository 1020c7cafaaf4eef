package com.cynezo.yuekan.bean;

import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The one user of the app, kept in the prefs file "user" + uid (the uid of the last login is
 * "lastId" in prefs "app"). A visitor is logged in too, with isVisitor set. Times are epoch
 * seconds; money (阅币) and voucher (阅点) are the two balances.
 */
public class AppUser {

    /** EventBus codes posted by refresh(): the login is gone, the info is loaded, the refresh failed. */
    public static final int LOGOUT = 10001;
    public static final int INFO_LOADED = 10002;
    public static final int REFRESH_FAILED = 10003;

    private static AppUser current;

    public int userId;
    public String prefName;
    public SharedPreferences preferences;
    public String token;
    public int tokenTime;
    public boolean isVisitor;

    public String nickname;
    public String head;
    public int gender;
    public String birthday;
    public String signature;
    public int level;
    public int vip;
    public int accountFlag;
    public int signDays;
    /** yyyy-MM-dd of the last sign-in, "" when never. */
    public String lastSignDate;
    public int money;
    public int voucher;
    public int points;
    public boolean isMonthVip;
    public int monthVipExpireTime;
    public boolean hasNewMessage;

    private AppUser() {
    }

    /** Loads the user stored for uid (0: nobody logged in) into the one instance. */
    public static AppUser load(int uid) {
        if (current == null) {
            current = new AppUser();
        }
        current.read(uid);
        return current;
    }

    static AppUser getCurrent() {
        return current != null ? current : load(0);
    }

    /** Reads the user of the last login again, after a login or a logout changed the prefs. */
    public void reload() {
        read(SpUtil.getInt("app", "lastId"));
    }

    private void read(int uid) {
        userId = uid;
        prefName = "user" + uid;
        preferences = SpUtil.getPreferences(prefName);
        token = SpUtil.getString(preferences, "token");
        tokenTime = SpUtil.getInt(preferences, "tokenTime");
        isVisitor = preferences.getBoolean("isVisitor", true);
        nickname = SpUtil.getString(preferences, "nickName");
        head = SpUtil.getString(preferences, "head");
        gender = SpUtil.getInt(preferences, "gender");
        birthday = SpUtil.getString(preferences, "birthday");
        signature = SpUtil.getString(preferences, "signature");
        level = SpUtil.getInt(preferences, "level");
        vip = SpUtil.getInt(preferences, "vip");
        accountFlag = SpUtil.getInt(preferences, "accountFlag");
        signDays = SpUtil.getInt(preferences, "signDays");
        lastSignDate = SpUtil.getString(preferences, "signDate");
        money = SpUtil.getInt(preferences, "money");
        voucher = SpUtil.getInt(preferences, "voucher");
        points = SpUtil.getInt(preferences, "points");
        isMonthVip = preferences.getBoolean("monthVip", false);
        monthVipExpireTime = SpUtil.getInt(preferences, "monthDate");
        hasNewMessage = preferences.getBoolean("messageTag", false);
    }

    public void save() {
        preferences.edit()
                .putString("token", token)
                .putInt("tokenTime", tokenTime)
                .putBoolean("isVisitor", isVisitor)
                .putString("nickName", nickname)
                .putString("head", head)
                .putInt("gender", gender)
                .putString("birthday", birthday)
                .putString("signature", signature)
                .putInt("level", level)
                .putInt("vip", vip)
                .putInt("accountFlag", accountFlag)
                .putInt("signDays", signDays)
                .putString("signDate", lastSignDate)
                .putInt("money", money)
                .putInt("voucher", voucher)
                .putInt("points", points)
                .putBoolean("monthVip", isMonthVip)
                .putInt("monthDate", monthVipExpireTime)
                .putBoolean("messageTag", hasNewMessage)
                .apply();
    }

    public boolean isLogin() {
        return userId != 0 && !TextUtils.isEmpty(token);
    }

    /**
     * Fetches the user's info and balances from the server and saves them; posts INFO_LOADED, or
     * REFRESH_FAILED, or LOGOUT when the server no longer accepts the login.
     */
    public void refresh() {
        Api.getUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String serverNo = JsonUtil.getString(json, "ServerNo");
                JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                if ("SN000".equals(serverNo) && JsonUtil.getInt(result, "status") == 1) {
                    BeanParser.parseUser(result);
                    save();
                    post(INFO_LOADED);
                } else if (Api.isLoginError(serverNo)) {
                    token = "";
                    save();
                    post(LOGOUT);
                } else {
                    post(REFRESH_FAILED);
                }
            }

            @Override
            public void onFailure(String msg) {
                post(REFRESH_FAILED);
            }
        });
    }

    private static void post(int what) {
        Message message = Message.obtain();
        message.what = what;
        EventBus.getDefault().post(message);
    }
}
