/*
 * Loads one user's profile strings and sign type from the preferences file named "user" plus the
 * user id. The most recently requested user is kept in a static cache. get returns the cached
 * object when the id matches and otherwise builds a replacement, so only one user's data is held
 * at a time.
 */
package com.jalnerex.readtxt.user;

import android.content.SharedPreferences;

import com.jalnerex.readtxt.util.SharedPreferencesUtil;

public class UserInfo {
    public SharedPreferences config;
    private static UserInfo instance;
    public static UserInfo get(int userid) {
        // The id is checked outside the lock and again inside it, so two threads asking for the
        // same new id do not both build a replacement.
        if (instance == null || instance.userid != userid) {
            synchronized (UserInfo.class) {
                if (instance == null || instance.userid != userid) instance = new UserInfo(userid);
            }
        }
        return instance;
    }

    /**
     * Leaves config and every field unset.
     */
    public UserInfo() {
    }

    public UserInfo(int userid) {
        // For userid 7 this opens the file "user7".
        config = SharedPreferencesUtil.getSharedPreferences("user" + userid);
        this.userid = userid;
        uid = SharedPreferencesUtil.getString(config, "uid");
        name = SharedPreferencesUtil.getString(config, "name");
        phone = SharedPreferencesUtil.getString(config, "phone");
        sex = SharedPreferencesUtil.getString(config, "sex");
        iconurl = SharedPreferencesUtil.getString(config, "iconurl");
        birthday = SharedPreferencesUtil.getString(config, "birthday");
        introduce = SharedPreferencesUtil.getString(config, "introduce");
        gold = SharedPreferencesUtil.getString(config, "gold");
        signtype = SharedPreferencesUtil.getInt(config, "signtype");
    }

    public int userid;
    public String uid;
    public String name;
    public String phone;
    public String sex;
    public String iconurl;
    public String birthday;
    public int signtype;
    public String introduce;
    public String gold;

    @Override
    public String toString() {
        return "UserInfo{" +
                "config=" + config +
                ", userid=" + userid +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", sex='" + sex + '\'' +
                ", iconurl='" + iconurl + '\'' +
                ", birthday='" + birthday + '\'' +
                ", introduce='" + introduce + '\'' +
                ", gold='" + gold + '\'' +
                '}';
    }
}
