/*
 * Edits to each field are held only on screen, in the TextViews, gender and headImage, until save
 * gathers them into one request. initView builds the views and one listener shared by the five
 * items and the title bar's buttons. initData then fills the views from YueKan.getAppUser(). A
 * gallery pick comes back through onActivityResult, which scales and encodes the image into
 * headImage. save posts on an IO thread and hands the reply to onSaved on the main thread, which
 * copies the sent values into AppUser only when the server accepts them.
 */
package com.cynezo.yuekan.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ycuwq.datepicker.date.DatePickerDialogFragment;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.view.popupwindow.BoyiBottomSheet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 修改资料：头像（从相册选）、昵称、性别、生日和个性签名，点“保存”一起存到服务器，
 * 成功后更新本地用户并发 10009。
 */
public class UserInfoModifyActivity extends BaseActivity {

    private static final String PATH = "/user/modify_info";
    /**
     * Lets onActivityResult recognise the gallery pick.
     */
    private static final int REQUEST_PICK = 2000;
    /**
     * Index 0 stands for gender 1 and index 1 for gender 2; initData and onItemClick both rely on
     * this mapping.
     */
    private static final String[] SEXES = {"男", "女"};

    private ImageView mHead;
    private TextView mNickname;
    private TextView mSex;
    private TextView mBirthday;
    private TextView mSignature;

    /** 1 boy, 2 girl, 0 not chosen (as AppUser.gender). */
    private int gender;
    /** The picked avatar as Base64 JPEG, "" while the old one stays. */
    private String headImage = "";
    private BoyiBottomSheet sexSheet;

    /**
     * The else branch is reached only by the back icon, the one registered view not matched above.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.headItem) {
                // The chosen image comes back to onActivityResult under REQUEST_PICK.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } else if (id == R.id.nicknameItem) {
                editText("昵称", mNickname, 12);
            } else if (id == R.id.sexItem) {
                sexSheet.show(v);
            } else if (id == R.id.birthdayItem) {
                chooseBirthday();
            } else if (id == R.id.signatureItem) {
                editText("个性签名", mSignature, 30);
            } else if (v == titleBar.getRightTextView()) {
                save();
            } else {
                onBackPressed();
            }
        }
    };

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(clickListener);
        titleBar.setMiddleText("修改资料");
        titleBar.setRightText("保存");
        titleBar.getRightTextView().setTextColor(rightTextColor);
        titleBar.setRightTextViewOnClickListener(clickListener);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setContentView(R.layout.activity_user_info_edit);

        // These lookups need the layout that was set just above.
        mHead = (ImageView) findViewById(R.id.head);
        mNickname = (TextView) findViewById(R.id.nickname);
        mSex = (TextView) findViewById(R.id.sex);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mSignature = (TextView) findViewById(R.id.signature);
        for (int id : new int[] {R.id.headItem, R.id.nicknameItem, R.id.sexItem, R.id.birthdayItem, R.id.signatureItem}) {
            findViewById(id).setOnClickListener(clickListener);
        }
        sexSheet = new BoyiBottomSheet(this, SEXES, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sets gender 1 and position 1 sets gender 2, the same mapping initData
                // reverses.
                gender = position + 1;
                mSex.setText(SEXES[position]);
                sexSheet.dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        AppUser user = YueKan.getAppUser();
        ImageLoader.load(context, user.head, R.drawable.default_user_logo, mHead);
        mNickname.setText(user.nickname);
        gender = user.gender;
        // Any other value, such as 0, shows blank instead of indexing outside SEXES.
        mSex.setText(gender == 1 || gender == 2 ? SEXES[gender - 1] : "");
        mBirthday.setText(user.birthday);
        mSignature.setText(user.signature);
    }

    /** A dialog to edit target's text, at most maxLength characters. */
    private void editText(String title, final TextView target, int maxLength) {
        final EditText editText = new EditText(context);
        editText.setText(target.getText());
        // LengthFilter caps both typing and pasting at maxLength characters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the TextView changes here; save reads the value later. Trimming
                        // drops leading and trailing spaces.
                        target.setText(editText.getText().toString().trim());
                    }
                })
                .show();
    }

    private void chooseBirthday() {
        DatePickerDialogFragment picker = new DatePickerDialogFragment();
        // Text such as "1990-05-07" splits into three parts and preselects that date; any other
        // shape leaves the picker at its default.
        String[] date = mBirthday.getText().toString().split("-");
        if (date.length == 3) {
            picker.setSelectedDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        }
        picker.setOnDateChooseListener(new DatePickerDialogFragment.OnDateChooseListener() {
            @Override
            public void onDateChoose(int year, int month, int day) {
                // Formatted in Locale.US so the digits stay ASCII, and zero-padded: 1990, 5, 7
                // becomes 1990-05-07, the same shape split above.
                mBirthday.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
            }
        });
        picker.show(getSupportFragmentManager(), "birthday");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a result with no URI are all ignored.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // The next lines scale the full-size bitmap to 200 wide and keep the ratio in integer
            // math: a 1000×1500 photo becomes 200×300.
            Bitmap picked = BitmapFactory.decodeStream(in);
            in.close();
            // An avatar needs no more than 200 px a side.
            Bitmap head = Bitmap.createScaledBitmap(picked, 200, 200 * picked.getHeight() / picked.getWidth(), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            head.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // NO_WRAP keeps the Base64 text free of line breaks; save sends it as head_image.
            headImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            mHead.setImageBitmap(head);
        } catch (Exception e) {
            // Any failure in opening, decoding or scaling lands here, and headImage keeps its
            // earlier value.
            YueKan.toast(YueKan.FAIL, "图片读取失败");
        }
    }

    private void save() {
        final String nickname = mNickname.getText().toString().trim();
        // The nickname is the only required field; the other fields are sent even when empty.
        if (TextUtils.isEmpty(nickname)) {
            YueKan.toast(YueKan.INFO, "请输入昵称");
            return;
        }
        // params is kept final so onSaved can copy the sent values from it.
        final JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "nickname", nickname);
        JsonUtil.put(params, "gender", gender);
        JsonUtil.put(params, "birthday", mBirthday.getText().toString());
        JsonUtil.put(params, "signature", mSignature.getText().toString());
        JsonUtil.put(params, "head_image", headImage);
        showLoading("正在保存···");
        // Subscribed on IO and observed on the main thread, so both callbacks can touch views.
        addDisposable(ApiClient.getInstance().post(PATH, ApiClient.buildParams(PATH, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        hideLoading();
                        // params is passed along so the local user gets exactly what was sent.
                        onSaved(JsonUtil.parse(data), params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        hideLoading();
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                    }
                }));
    }

    private void onSaved(JSONObject json, JSONObject params) {
        String serverNo = JsonUtil.getString(json, "ServerNo");
        JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
        // A ServerNo other than "SN000" goes to the shared handler. A status other than 1 shows
        // the server's msg. In both cases the screen stays open with the edits.
        if (!"SN000".equals(serverNo)) {
            Api.handleServerError(context, serverNo);
            return;
        } else if (JsonUtil.getInt(result, "status") != 1) {
            YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
            return;
        }
        AppUser user = YueKan.getAppUser();
        user.nickname = JsonUtil.getString(params, "nickname");
        // Taken from the field; it was sent with this same value.
        user.gender = gender;
        user.birthday = JsonUtil.getString(params, "birthday");
        user.signature = JsonUtil.getString(params, "signature");
        // The head value is taken from the server's result, not from what was sent.
        user.head = JsonUtil.getString(result, "head");
        user.save();
        // 10009: MineFragment shows the new avatar, name and sex.
        Message msg = Message.obtain();
        msg.what = 10009;
        EventBus.getDefault().post(msg);
        YueKan.toast(YueKan.SUCCESS, "保存成功");
        // The screen closes only after a successful save.
        finish();
    }
}
