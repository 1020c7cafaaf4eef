/*
 * Logs the user in, either with a phone number and SMS code or through a third-party platform. For
 * SMS login, sendCode requests a code and starts a 60-second countdown driven by message 1 on the
 * main-looper handler. The login button then sends phone and code to the server's verify endpoint.
 * For platform login, mPlatformLoginListener builds the user JSON from the platform's stored
 * profile. Both paths end in LoginRequest, which posts a Base64 JSON param to the login endpoint.
 * On success it saves the returned user to SharedPreferences, MyApplication and the user tab, sets
 * Const.LOGINSTATUS and closes.
 */
package com.jalnerex.readtxt.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.myview.MagnetTextView;
import com.jalnerex.readtxt.okhttp.OkHttpResult;
import com.jalnerex.readtxt.okhttp.OkHttpUtil;
import com.jalnerex.readtxt.tabfragment.UserInfoTabFragment;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;
import com.jalnerex.readtxt.util.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EventHandler eventHandler;//注册SMS回调接口
    private EditText mPhoneNum;
    private EditText mAuthCode;
    private MagnetTextView mGetAuthCode;
    private ImageView mTitle;
    private ImageView mBack;
    private ProgressDialog progressDialog;
    /**
     * Countdown state shared by sendCode and the handler. It is reset to 60 when it reaches zero,
     * so the next request starts a fresh count.
     */
    private int seconds = 60;//60秒自减到0
    /**
     * Main-looper handler. Message 1 is one countdown tick and message 2 shows the progress
     * dialog, so either can be sent from background threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if(msg.what==1) {//每秒倒计时
                // Each tick lowers the count and reschedules itself one second later. From 60, the
                // button shows 59s, 58s … until the 60th tick reaches 0, then it resets to 60 and
                // is re-enabled.
                seconds--;
                if (seconds <= 0) {
                    seconds = 60;
                    mGetAuthCode.setEnabled(true);
                    mGetAuthCode.setText("获取验证码");
                } else {
                    mGetAuthCode.setText(String.format(Locale.getDefault(), "%ds", seconds));
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }else if(msg.what == 2){
                progressDialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("登录中……");
        mPhoneNum = (EditText)findViewById(R.id.phoneNum);
        mAuthCode = (EditText)findViewById(R.id.authCode);
        mGetAuthCode = (MagnetTextView)findViewById(R.id.getAuthCode);
        mGetAuthCode.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);

        findViewById(R.id.title_right).setVisibility(View.GONE);
        mTitle = (ImageView) findViewById(R.id.title_text);
        mTitle.setImageResource(R.drawable.text_login);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(this);
        //验证码事件回调
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {

                // The SDK callback's values are copied into a Message and handed to a fresh
                // main-looper Handler, so they are read on the main thread. The outcome is only
                // logged here; it does not drive login, which goes through the server check in
                // SubmitVerificationCode.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                new Handler(Looper.getMainLooper(), new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        //获取验证码的结果
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            if (result != SMSSDK.RESULT_COMPLETE) {
                                Throwable throwable = (Throwable) data;
                                throwable.printStackTrace();
                            }
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码的结果
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                System.out.println("验证成功，可以登录了~~~");
                            } else {
                                ((Throwable) data).printStackTrace();
                            }
                        }
                        return false;
                    }
                }).sendMessage(msg);
            }
        };

    }

    public void sendCode() {
        SMSSDK.setAskPermisionOnReadContact(true);
        // Registered on each tap and unregistered in onDestroy.
        SMSSDK.registerEventHandler(eventHandler);
        //判断手机号是否正确
        if (Tools.isMobile(mPhoneNum.getText().toString())) {
            Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
            mGetAuthCode.setEnabled(Boolean.FALSE);
            mGetAuthCode.setText(String.format(Locale.getDefault(), "%ds",60));
            handler.sendEmptyMessageDelayed(1, 1000);
            // The country code is fixed at "86".
            SMSSDK.getVerificationCode("86", mPhoneNum.getText().toString());//发送验证码   国家代码+手机号

        } else {
            //提示
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getAuthCode:
                sendCode();
                break;
            case R.id.login:
                // Argument order matters: strings[0] is taken as the phone number and strings[1]
                // as the code.
                new SubmitVerificationCode().execute(mPhoneNum.getText().toString(),mAuthCode.getText().toString());
                break;
            case R.id.login_qq:
                Platform qzone = ShareSDK.getPlatform(QQ.NAME);
                qzone.setPlatformActionListener(mPlatformLoginListener); // 设置登录回调
                qzone.SSOSetting(false);
                qzone.showUser(null);//授权并获取用户信息
                break;
            case R.id.login_wechat:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(mPlatformLoginListener); // 设置登录回调
                wechat.SSOSetting(false);
                wechat.showUser(null);//授权并获取用户信息
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    class SubmitVerificationCode extends AsyncTask<String,Void,Void> {
        @Override
        protected Void doInBackground(final String... strings) {
            // OkHttpUtil.post takes a callback, so doInBackground returns null straight away and
            // all handling happens in onSuccess or onFailure.
            OkHttpUtil.post(NetConst.serverIp + NetConst.verifyCodeURL,"appkey=YOUR_APP_KEY&phone=" + strings[0] + "&code=" + strings[1],  new OkHttpResult() {
                @Override
                public int onSuccess(JSONObject msg) {
                    try {
                        System.out.println("data~~~~~~~~~~" + msg);
                        // After a status of 200, the phone number fills name, uid and phone, and
                        // signtype "1" marks phone login. Sex is the URL-encoded "保密" label.
                        if (msg.getInt("status") == 200) {//验证成功
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("signtype","1");
                            jsonObject.put("name",strings[0]);
                            jsonObject.put("uid",strings[0]);
                            jsonObject.put("phone",strings[0]);
                            jsonObject.put("sex",URLEncoder.encode("保密"));
                            // NO_WRAP keeps the Base64 text on one line, so it can go after
                            // "param=" in the LoginRequest body.
                            String param = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP),"utf-8");
                            new LoginRequest().execute(param);
                        } else {//验证失败
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    class LoginRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Message 2 makes the main-thread handler show the dialog, which is dismissed in both
            // callbacks below.
            handler.sendEmptyMessage(2);
            OkHttpUtil.post(NetConst.serverIp + NetConst.loginURL, "param=" + strings[0], new OkHttpResult() {

                @Override
                public int onSuccess(JSONObject data) {
                    progressDialog.dismiss();
                    try{
                        // A missing key makes getJSONObject, getInt or getString throw. The catch
                        // then shows the failure toast, and the dialog is already dismissed.
                        JSONObject usr = data.getJSONObject("user");
                        int userid = usr.getInt("userid");
                        String uid = usr.getString("uid");
                        String name = usr.getString("name");
                        String phone = usr.getString("phone");
                        String sex = usr.getString("sex");
                        String iconurl = usr.getString("iconurl");
                        int signtype = usr.getInt("signtype");
                        String birthday = usr.getString("birthday");
                        String introduce = usr.getString("introduce");
                        String gold = usr.getString("gold");
                        // org.json returns a JSON null as the text "null" from getString, so these
                        // three fields are turned into empty strings.
                        if (birthday.equals("null")) birthday = "";
                        if (introduce.equals("null")) introduce = "";
                        if (sex.equals("null")) sex = "";

                        // "app"/lastId remembers the latest user. Each user's fields go to a
                        // preference file named after the id, for example userid 42 writes to
                        // "user42".
                        SharedPreferencesUtil.putInt("app", "lastId", userid);
                        SharedPreferencesUtil.putString("user" + userid, "uid", uid);
                        SharedPreferencesUtil.putString("user" + userid, "name", name);
                        SharedPreferencesUtil.putString("user" + userid, "phone", phone);
                        SharedPreferencesUtil.putString("user" + userid, "sex", sex);
                        SharedPreferencesUtil.putString("user" + userid, "birthday", birthday);
                        SharedPreferencesUtil.putString("user" + userid, "introduce", introduce);
                        SharedPreferencesUtil.putString("user" + userid, "gold", gold);
                        SharedPreferencesUtil.putString("user" + userid, "iconurl", iconurl);
                        SharedPreferencesUtil.putInt("user" + userid, "signtype", signtype);

                        // The shared UserInfo object is updated field by field and stored back.
                        // The user tab reads it through its static instance, which must already
                        // exist.
                        UserInfo info= MyApplication.getUserInfo();
                        info.userid = userid;
                        info.uid = uid;
                        info.name = name;
                        info.phone = phone;
                        info.sex = sex;
                        info.iconurl = iconurl;
                        info.signtype = signtype;
                        info.birthday = birthday;
                        info.introduce = introduce;
                        info.gold = gold;
                        MyApplication.setUserInfo(info);
                        UserInfoTabFragment.instance.setUserInfo(info);
                        // Const.LOGINSTATUS is a global flag that records a completed login.
                        Const.LOGINSTATUS = true;
                        LoginActivity.this.finish();
                        Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        System.out.println("e~~~~" + e.toString());
                        Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                    }
                    return 0;
                }

                @Override
                public void onFailure(String message) {
                    progressDialog.dismiss();
                    System.out.println("LoginRequest:onFailure~~~" + message);
                    Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

    }

    //第三方登录
    private PlatformActionListener mPlatformLoginListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // After authorization the platform's PlatformDb holds the user profile. signtype "2"
            // marks a third-party login, with an empty phone.
            PlatformDb platDB = platform.getDb();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("signtype","2");
                jsonObject.put("name",URLEncoder.encode(platDB.getUserName()));
                jsonObject.put("uid",platDB.getUserId());
                jsonObject.put("phone","");
                // A null gender becomes "保密", "m" becomes "男", and any other value becomes "女";
                // each is URL-encoded like the name.
                if (platDB.getUserGender() == null){
                    jsonObject.put("sex",URLEncoder.encode("保密"));
                }else {
                    jsonObject.put("sex",URLEncoder.encode(platDB.getUserGender().equals("m") ? "男" : "女"));
                }
                jsonObject.put("iconurl",platDB.getUserIcon());

                String param = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP));
                // Any exception while building the param is caught below and only shows the
                // failure toast.
                new LoginRequest().execute(param);
            }catch (Exception e){
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Authorization errors only show a toast; a cancel only logs.
            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            System.out.println("onCancel~~~");
        }
    };

}
