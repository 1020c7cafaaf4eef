/*
 * Lets the signed-in user edit their avatar, nickname, sex, birthday and signature, then submit
 * them. initData copies MyApplication's UserInfo into the labels and into the pending fields; each
 * editor listener updates a label and its pending field, and the submit click serializes those
 * fields and posts them through SubmitUserInfo. The avatar path chains activity results: the
 * camera (1000) or the gallery (2000) feeds zoomHead's crop (3000), whose output file is shown and
 * then uploaded by upImage. On a successful submit the same values go to SharedPreferences,
 * MyApplication and UserInfoTabFragment, and the screen closes.
 */
package com.jalnerex.readtxt.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.myview.RoundImageView;
import com.jalnerex.readtxt.okhttp.OkHttpResult;
import com.jalnerex.readtxt.okhttp.OkHttpUtil;
import com.jalnerex.readtxt.popupwindow.BoyiBottomSheet;
import com.jalnerex.readtxt.popupwindow.BoyiDatePicker;
import com.jalnerex.readtxt.popupwindow.BoyiEditorDialog;
import com.jalnerex.readtxt.popupwindow.BoyiSexChoicePop;
import com.jalnerex.readtxt.tabfragment.UserInfoTabFragment;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.GlideUtil;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;
import com.jalnerex.readtxt.util.Tools;
import com.ycuwq.datepicker.date.DatePickerDialogFragment;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class ModifyUserInfoActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout mTitleBar;
    private ImageView mBack;
    private RoundImageView mHead;
    private TextView mNickName, mSex, mBirthday, mSignature;
    private ImageView mTitle;

    private RelativeLayout headItem, nickNameItem, sexItem, birthdayItem, signatureItem;
    private BoyiSexChoicePop boyiSexChoicePop;//性别选择窗口
    private BoyiDatePicker boyiDatePicker;//生日选择窗口
    private BoyiBottomSheet photoChoosePop;

    /**
     * Pending values that submit sends; they change only through the edit listeners, initData and
     * a successful upload, not through the label text.
     */
    private String nickName, birthday, signature, head;
    /**
     * Sex code: 1 for "男", 2 for "女", any other value is 0 and is sent and shown as "保密".
     */
    private int sex;
    private UserInfo userInfo;
    /**
     * Source image handed to the crop: the camera's output file Uri, or the gallery's returned
     * Uri.
     */
    private Uri photoUri;
    /**
     * Crop output file, created in zoomHead; upImage uploads this file, so it must be set before
     * the crop result arrives.
     */
    private File zoom;
    /**
     * Uri the crop app writes to and that the avatar view loads after a successful crop.
     */
    private Uri zoomUri;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_modify);

        // initViews must run first, because initData writes into the views that initViews looks
        // up.
        initViews();
        initData();
    }

    private void initViews() {
        mHead = (RoundImageView) findViewById(R.id.head);
        mTitleBar = (LinearLayout) findViewById(R.id.title);
        mNickName = (TextView) findViewById(R.id.nickName);
        mSex = (TextView) findViewById(R.id.sex);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mSignature = (TextView) findViewById(R.id.signature);
        findViewById(R.id.title_right).setVisibility(View.GONE);

        mTitle = (ImageView) findViewById(R.id.title_text);
        mTitle.setImageResource(R.drawable.text_userinfo);

        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setVisibility(View.VISIBLE);

        setViewOnClick(R.id.headItem, R.id.nickNameItem, R.id.sexItem, R.id.birthdayItem,
                R.id.signatureItem, R.id.submit, R.id.title_back);
    }

    private void initData() {
        userInfo = MyApplication.getUserInfo();
        mNickName.setText(userInfo.name);
        mSex.setText(userInfo.sex);
        mSignature.setText(userInfo.introduce);
        GlideUtil.load(this, userInfo.iconurl, R.drawable.head, mHead);

        head = userInfo.iconurl;
        nickName = userInfo.name;
        // TextUtils.isEmpty is true for null as well as "", so a missing birthday becomes "" in
        // both the label and the pending field, and the date picker's empty-label branch then
        // applies.
        if (TextUtils.isEmpty(userInfo.birthday)) {
            mBirthday.setText("");
            birthday = "";
        } else {
            mBirthday.setText(userInfo.birthday);
            birthday = userInfo.birthday;
        }
        signature = userInfo.introduce;
        // Any other string, null included, maps to 0.
        sex = "男".equals(userInfo.sex) ? 1 : "女".equals(userInfo.sex) ? 2 : 0;
    }

    /**
     * Registers this activity as the click listener for each id; onClick then dispatches on the
     * view id.
     */
    private void setViewOnClick(int... viewIds){
        for (int i = 0; i < viewIds.length; i++) {
            findViewById(viewIds[i]).setOnClickListener(this);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.headItem:
                // The popup is built on first use and reused afterwards.
                if (photoChoosePop == null) {
                    photoChoosePop = new BoyiBottomSheet(this, new String[]{"拍照", "从相册选择"}, onPhotoChooseItemClick);
                }
                photoChoosePop.show(mTitleBar);
                break;
            case R.id.nickNameItem://修改昵称
                BoyiEditorDialog.show(this, mNickName.getText().toString(), onNickNameEditListener);
                break;
            case R.id.sexItem://修改性别
                if (boyiSexChoicePop == null) {
                    boyiSexChoicePop = new BoyiSexChoicePop(this, onSexChoiceDismiss);
                }
                // The starting index comes from the label text; it matches the sex field because
                // onSexChoiceDismiss updates both together.
                String sexStr = mSex.getText().toString().trim();
                int sexIndex = "男".equals(sexStr) ? 1 : ("女".equals(sexStr) ? 2 : 0);
                boyiSexChoicePop.show(mTitleBar, sexIndex);
                break;
            case R.id.birthdayItem://修改生日
                if (boyiDatePicker == null) {
                    boyiDatePicker = new BoyiDatePicker();
                    boyiDatePicker.setOnDateChooseListener(onDateChooseListener);
                }

                String birthdayStr = mBirthday.getText().toString();

                // With no birthday set, the picker opens on today's date.
                if (TextUtils.isEmpty(birthdayStr)) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based (March gives 2), so +1 yields the same 1-based
                    // month that the parse branch passes.
                    boyiDatePicker.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                } else {
                    // Expects the "yyyy-MM-dd" form that onDateChooseListener produces:
                    // "1990-03-07" gives 1990, 3 and 7.
                    String[] dateParts = birthdayStr.split("-");
                    int year = Integer.parseInt(dateParts[0]);
                    int month = Integer.parseInt(dateParts[1]);
                    int day = Integer.parseInt(dateParts[2]);
                    boyiDatePicker.setSelectedDate(year, month, day);
                }

                boyiDatePicker.show(getSupportFragmentManager(), "");
                break;
            case R.id.signatureItem:// 签名
                BoyiEditorDialog.show(this, mSignature.getText().toString(), onSignatureEditListener);
                break;
            case R.id.submit:// 提交
                // Any exception while building the payload is only printed, and nothing is sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid",userInfo.userid);
                    // The name and signature are URL-encoded before going into the JSON. The whole
                    // JSON is then Base64-encoded with NO_WRAP, so it travels as one line in the
                    // "param=" form body, where SubmitUserInfo URL-encodes it so a '+' stays a '+'.
                    jsonObject.put("name", URLEncoder.encode(nickName));
                    jsonObject.put("sex", (sex == 1 ? "男" : (sex == 2 ? "女" : "保密")));
                    jsonObject.put("iconurl", head);
                    jsonObject.put("birthday", birthday);
                    jsonObject.put("introduce", URLEncoder.encode(signature));
                    // getBytes() uses the platform default charset.
                    String param = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                    // The post runs on an AsyncTask background thread, off the UI thread.
                    new SubmitUserInfo().execute(param);
                }catch (Exception e){
                    System.out.println("e~~~~~" + e.toString());
                }
                break;
            case R.id.title_back:// 返回
                finish();
                break;
        }
    }

    private void takePhoto() {
        // From API 23 the camera permission is checked at runtime; request 1003 is answered in
        // onRequestPermissionsResult, which opens the camera once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA },
                        1003);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamped file name gives every shot a new file in the picture cache directory,
        // where the camera writes the full image.
        File photo = new File(getPictureCacheDir(), System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        } else {
            photoUri = Uri.fromFile(photo);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(takePictureIntent, 1000);
    }

    private void chooseFromGallery() {
        // The picker returns a content Uri in data.getData(), which the 2000 result stores in
        // photoUri.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, 2000);
    }

    private void zoomHead() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to EXTRA_OUTPUT rather than
        // returned inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        // Output is a 30dp square in pixels; at a density of 3 that is 90×90.
        intent.putExtra("outputX", Tools.dp2px(this, 30));// 输出图片大小
        intent.putExtra("outputY", Tools.dp2px(this, 30));
        // Each crop gets a new timestamped file, which replaces zoom.
        zoom = new File(getPictureCacheDir(), System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // The crop app cannot write to a file:// path in this app's cache; it writes through
            // the FileProvider, and the clip carries the write grant to it.
            zoomUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", zoom);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, zoomUri));
        } else {
            zoomUri = Uri.parse("file://" + zoom.getAbsolutePath());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, zoomUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty if the request was interrupted, hence the length check before
        // index 0.
        if (requestCode == 1003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "您已拒绝应用使用照相机！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1000 is the camera, 2000 the gallery and 3000 the crop; both image
        // sources lead into zoomHead.
        if (requestCode == 1000) {// 相机
            if (resultCode == RESULT_OK) {
                zoomHead();
            }
        } else if (requestCode == 3000) {//裁剪头像
            if (resultCode == RESULT_OK) {
                // The cropped image is shown at once, from the local Uri, before the upload
                // finishes.
                GlideUtil.load(this, zoomUri, R.drawable.head, mHead);
                upImage();
            }
        } else if (requestCode == 2000) {// 相册
            if (resultCode == RESULT_OK && data != null) {
                photoUri = data.getData();
                zoomHead();
            }
        }
    }

    /**
     * getExternalCacheDir() returns null when external storage is unavailable, so internal cache
     * is the fallback.
     */
    private File getPictureCacheDir() {
        File baseDir = getExternalCacheDir();
        if (baseDir == null) baseDir = getCacheDir();
        return baseDir;
    }

    private void upImage(){
        OkHttpClient mOkHttpClent = new OkHttpClient();

        // Sends the crop file as one multipart form part named "file", typed image/jpeg.
        File file = new File(zoom.getAbsolutePath());
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(NetConst.serverIp+NetConst.modifyUserInfoIcon).post(requestBody).build();
        Call call = mOkHttpClent.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so every UI change goes through
        // runOnUiThread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("vivi", "onFailure: " + e);
                ModifyUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModifyUserInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("vivi", "成功~~~" + response);

                BufferedSource source = response.body().source();// 获得结果数据流
                source.request(Long.MAX_VALUE);// Buffer the entire body.
                Buffer bufferedData = source.buffer();
                Charset UTF8 = Charset.forName("UTF-8");
                MediaType mediaType = response.body().contentType();
                // Stays null unless an OK reply names the new icon; then the upload has failed.
                String iconurl = null;
                if(response.isSuccessful() && null != mediaType){
                    try{
                        // Uses the charset named in Content-Type, and UTF-8 if it names none.
                        Charset charset = mediaType.charset(Charset.forName("UTF-8"));
                        // Reading the clone leaves the original buffer unconsumed.
                        Buffer bufferClone = bufferedData.clone();
                        String result = bufferClone.readString(charset);//解析约定解析返回数据得到结果
                        System.out.println("result~~~" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when "iconurl" is missing; the empty catch then leaves
                        // iconurl null, so the upload counts as failed.
                        iconurl = jsonObject.getString("iconurl");
                    }catch (Exception e) {
                    }

                }
                // Closing the response releases the connection once the body has been read.
                response.close();
                // An anonymous class can capture only a final local, hence the copy.
                final String uploaded = iconurl;
                ModifyUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // head is set here, on the thread that submit reads it from.
                        if (uploaded != null) head = uploaded;
                        Toast.makeText(ModifyUserInfoActivity.this, uploaded != null ? "成功" : "失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    // -------------------个人资料修改接口提交--------------------
    class SubmitUserInfo extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // The Base64 payload is URL-encoded into a single "param" form field; doInBackground
            // itself returns null, and the result arrives only through this callback.
            OkHttpUtil.post(NetConst.serverIp+NetConst.modifyUserInfoURL, "param=" + URLEncoder.encode(params[0]), new OkHttpResult() {
                @Override
                public int onSuccess(JSONObject jsonObject) {
                    System.out.println("submit~~~~" + jsonObject.toString());
                    // Remembers this user as the last id and stores each field under the per-user
                    // preference name "user" plus the userid.
                    SharedPreferencesUtil.putInt("app", "lastId", userInfo.userid);
                    SharedPreferencesUtil.putString("user" + userInfo.userid, "name", nickName);
                    SharedPreferencesUtil.putString("user" + userInfo.userid, "sex", (sex == 1 ? "男" : (sex == 2 ? "女" : "保密")));
                    SharedPreferencesUtil.putString("user" + userInfo.userid, "iconurl", head);
                    SharedPreferencesUtil.putString("user" + userInfo.userid, "birthday", birthday);
                    SharedPreferencesUtil.putString("user" + userInfo.userid, "introduce", signature);
                    // This local shadows the activity's userInfo field and is fetched again from
                    // MyApplication before being updated.
                    UserInfo userInfo = MyApplication.getUserInfo();
                    userInfo.name = nickName;
                    userInfo.sex = sex == 1 ? "男" : (sex == 2 ? "女" : "保密");
                    userInfo.iconurl = head;
                    userInfo.birthday = birthday;
                    userInfo.introduce = signature;
                    MyApplication.setUserInfo(userInfo);
                    UserInfoTabFragment.instance.setUserInfo(userInfo);
                    // The screen closes only on success; a failure is only printed, so the user
                    // stays on the form.
                    finish();
                    return 0;
                }

                @Override
                public void onFailure(String message) {
                    System.out.println("submit~~~~" + message);
                }
            });
            return null;
        }
    }

    private BoyiEditorDialog.OnEditCompletedListener onSignatureEditListener = new BoyiEditorDialog.OnEditCompletedListener() {
        @Override
        public void onCompleted(String text) {
            // The cleaned text is stored in both the label and the pending field, so they match;
            // unlike the nickname, an empty signature is accepted.
            String newStr = Tools.clearFeed(text);
            mSignature.setText(newStr);
            signature = newStr;
        }
    };

    private DatePickerDialogFragment.OnDateChooseListener onDateChooseListener = new DatePickerDialogFragment.OnDateChooseListener(){
        @Override
        public void onDateChoose(int year, int month, int day) {
            // Zero-pads month and day: 1990, 3, 7 becomes "1990-03-07", the form that the birthday
            // click splits on "-".
            birthday = year + "-" + String.format(Locale.getDefault(), "%02d", month) + "-"
                    + String.format(Locale.getDefault(), "%02d", day);
            mBirthday.setText(birthday);
        }
    };

    private PopupWindow.OnDismissListener onSexChoiceDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // The popup's index is read on every dismiss, including one with no new choice.
            sex = boyiSexChoicePop.getSexIndex();
            System.out.println("sex~~~~" + sex);

            mSex.setText(sex == 1 ? "男" : (sex == 2 ? "女" : "保密"));
        }
    };

    private BoyiEditorDialog.OnEditCompletedListener onNickNameEditListener = new BoyiEditorDialog.OnEditCompletedListener() {
        @Override
        public void onCompleted(String text) {
            // Empty or rejected input shows a toast and keeps the previous nickname.
            String newStr = Tools.clearFeedAndBlank(text);

            if (TextUtils.isEmpty(newStr)) {
                Toast.makeText(ModifyUserInfoActivity.this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
            } else if (!Tools.matchNickName(newStr)) {
                Toast.makeText(ModifyUserInfoActivity.this, "昵称不能包含特殊符号!", Toast.LENGTH_SHORT).show();
            } else {
                mNickName.setText(newStr);
                nickName = newStr;
            }
        }
    };

    private AdapterView.OnItemClickListener onPhotoChooseItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 opens the camera; any other row opens the gallery.
            photoChoosePop.dismiss();
            if (position == 0) {//拍照
                takePhoto();
            } else {//从相册选取
                chooseFromGallery();
            }
        }
    };
}
