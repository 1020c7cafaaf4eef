/*
 * Shows a splash ad and then opens MainActivity. On creation it asks for storage permission on
 * Android 6.0 and later, repeats the login of a stored user in the background, starts billing, and
 * schedules a 3-second fallback. It also starts a background update-interval fetch and requests
 * the splash ad. The ad listener and the fallback share isLoadedAD: once an ad shows or reports
 * that there is none, the fallback stops moving on and onNoAD or onADClosed does instead. A
 * successful login writes the returned profile to SharedPreferences and to the app's UserInfo, and
 * sets the login status to true.
 */
package com.jalnerex.readtxt.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.okhttp.OkHttpResult;
import com.jalnerex.readtxt.okhttp.OkHttpUtil;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.ChannelTools;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;
import com.jalnerex.readtxt.util.Tools;
import com.mo.gd.Billing;
import com.mo.union.Mo;
import com.mo.union.inter.MOADListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    private ViewGroup viewGroup;
    /**
     * Set by onADShow and onNoAD; once it is true, the timer message is ignored and the ad
     * listener decides when to move on.
     */
    private boolean isLoadedAD = false;
    /**
     * Handles the delayed message posted in onCreate; the message id is not checked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isLoadedAD) {
                next();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist only from Android 6.0 (API 23), which matches the @TargetApi
        // on checkAndRequestPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
        setContentView(R.layout.covor);
        viewGroup = (ViewGroup) this.findViewById(R.id.main_container);

        MyApplication.getUserInfo();
        // A non-zero userid means a stored user exists, so that user's login is repeated in the
        // background.
        if (MyApplication.getUserInfo().userid != 0) {
            goLogin();
        }

        // Billing is initialized with MyApplication.cid passed in two places and a 10-character
        // random string from ChannelTools.getRandomStr.
        Billing billing = Billing.getInstance();
        billing.init(this, "YOUR_BILLING_APP_ID", MyApplication.cid, MyApplication.cid, ChannelTools.getRandomStr(10));
        billing.start();

        // Fallback: after 3000 ms the handler calls next unless the ad listener has already taken
        // over, for example when the ad SDK never calls back at all.
        handler.sendEmptyMessageDelayed(101, 3000);

        new UpdateInterval().execute();

        Mo.showSplash(this, viewGroup, new MOADListener() {
            @Override
            public void onNoAD(Object error) {
                isLoadedAD = true;
                Log.d("ADERRORINFO", error.toString());
                next();
            }

            @Override
            public void onADClicked() {
                // A click only records an analytics event; moving on waits for onADClosed.
                MobclickAgent.onEvent(SplashActivity.this, "adclick-0");

            }

            @Override
            public void onADClosed() {
                next();
            }

            @Override
            public void onADShow(String s) {
                // If the ad shows within the 3 seconds, this keeps the timer from leaving while
                // the ad is on screen.
                isLoadedAD = true;
                MobclickAgent.onEvent(SplashActivity.this, "adshow-0");
            }
        });
    }

    /**
     * Sends {signtype, uid} from the stored UserInfo, Base64-encoded without line breaks, to
     * LoginRequest. Any exception while building it is swallowed, and then no login is sent.
     */
    private void goLogin() {
        UserInfo userInfo = MyApplication.getUserInfo();
        if (userInfo.userid != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("signtype", userInfo.signtype);
                jsonObject.put("uid", userInfo.uid);
                String param = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP), "utf-8");
                new LoginRequest().execute(param);
            } catch (Exception e) {
            }
        }
    }

    private void next() {
        // The timer, the ad's close and its no-ad may each come here; only the first goes on, and
        // none after a denied permission has closed the splash.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //<editor-fold desc="检查动态权限">
    @TargetApi(23)
    private void checkAndRequestPermission() {
        // Only write-external-storage is checked. If it is missing, it is requested with code
        // 1024, which onRequestPermissionsResult matches.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (lackedPermission.size() != 0) {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        } else {
            // 权限已经都通过了，可以将程 序继续打开啦！
        }
    }
    /**
     * Returns false at the first denied result, and true for an empty array.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denial, shows a toast, opens this app's settings page and
        // closes the splash.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            // 权限已全部授予，继续运行。
        } else {
            // 缺少权限：引导用户到应用设置页开启权限并退出。
			Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    //</editor-fold>

    class LoginRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the Base64 param as form text to the login URL. The reply is handled in the
         * callback, and the task itself always returns null.
         */
        @Override
        protected String doInBackground(String... strings) {
            final String url = NetConst.serverIp + NetConst.loginURL;
            OkHttpUtil.post(url, "param=" + strings[0], new OkHttpResult() {
                @Override
                public int onSuccess(JSONObject data) {
                    try {
                        JSONObject jsonObject = data.getJSONObject("user");

                        int userid = jsonObject.getInt("userid");
                        String uid = jsonObject.getString("uid");
                        String name = jsonObject.getString("name");
                        String phone = jsonObject.getString("phone");
                        String sex = jsonObject.getString("sex");
                        String iconurl = jsonObject.getString("iconurl");
                        int signtype = jsonObject.getInt("signtype");
                        String birthday = jsonObject.getString("birthday");
                        String introduce = jsonObject.getString("introduce");
                        String gold = jsonObject.getString("gold");
                        // org.json's getString turns a JSON null into the text "null", so these
                        // optional fields are stored as empty strings instead.
                        if (birthday.equals("null")) {
                            birthday = "";
                        }
                        if (introduce.equals("null")) {
                            introduce = "";
                        }
                        if (sex.equals("null")) {
                            sex = "";
                        }

                        // lastId in the "app" file records which user logged in last. The profile
                        // goes into a file named "user" plus the id, e.g. user42 for userid 42.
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

                        // The same values update the in-memory UserInfo, which is then set back on
                        // MyApplication.
                        UserInfo userInfo = MyApplication.getUserInfo();
                        userInfo.userid = userid;
                        userInfo.uid = uid;

                        userInfo.name = name;
                        userInfo.phone = phone;
                        userInfo.sex = sex;
                        userInfo.iconurl = iconurl;
                        userInfo.signtype = signtype;

                        userInfo.birthday = birthday;
                        userInfo.introduce = introduce;
                        userInfo.gold = gold;
                        MyApplication.setUserInfo(userInfo);

                        // Set only after every field has parsed and been stored; an exception
                        // before this point leaves the flag unchanged and is only printed.
                        Const.LOGINSTATUS = true;

                    } catch (Exception e) {
                        System.out.println("e~~~~" + e.toString());
                    }
                    return 0;
                }

                @Override
                public void onFailure(String error) {
                    System.out.println("LoginRequest:onFailure~~~" + error);
                }
            });
            return null;
        }
    }

    /**
     * Runs ChannelTools.getUpdateInterval with 1 and then with 2 off the main thread; nothing is
     * returned or shown.
     */
    class UpdateInterval extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            ChannelTools.getUpdateInterval(1);
            ChannelTools.getUpdateInterval(2);
            return null;
        }
    }
}
