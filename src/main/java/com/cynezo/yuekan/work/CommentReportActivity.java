/*
 * Lets a reader report a comment. initData reads the work and comment ids from the intent,
 * initView builds the form, and tapping the right title text calls submit. submit checks the login
 * and the chosen reason, packs the ids, the reason number and the trimmed note into JSON, encodes
 * it with ApiClient and posts it off the main thread. The reply comes back on the main thread:
 * status 1 closes the screen, and any other outcome shows a toast or goes to
 * Api.handleServerError.
 */
package com.cynezo.yuekan.work;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.user.login.LoginActivity;

import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONObject;

/**
 * 举报书评: reports the comment (extras "wid" and "cid") with one of five reasons and an optional
 * note. A user who is not logged in goes to the login screen instead.
 */
public class CommentReportActivity extends BaseActivity {

    /**
     * The same path goes both to ApiClient.buildParams and to post, so both calls use one value.
     */
    private static final String REPORT_PATH = "/comment/report";

    /**
     * If the intent lacks an extra, its id stays at 0 and is sent as is.
     */
    private int workId;
    private int commentId;

    private RadioGroup mReasonGroup;
    private EditText mEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_comment_report);
        mReasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
        mEditText = (EditText) findViewById(R.id.editText);

        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("举报");
        titleBar.setRightText(rightText);
        titleBar.getRightTextView().setTextColor(rightTextColor);
        titleBar.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The form loads nothing, so the base screen's loading layout is hidden and the content is
        // shown at once.
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        workId = getIntent().getIntExtra("wid", 0);
        commentId = getIntent().getIntExtra("cid", 0);
    }

    private void submit() {
        // The login is checked on each tap rather than on open, so a user who logs in and comes
        // back can submit without reopening this screen.
        if (!YueKan.getAppUser().isLogin()) {
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // The reasons are numbered 1 to 5 in the order they are listed.
        int checked = mReasonGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button is checked, and then nothing is sent.
        if (checked == -1) {
            YueKan.toast(YueKan.INFO, "请选择举报原因");
            return;
        }
        // indexOfChild counts the group's children in layout order, so the third button gives
        // index 2 and reason 3.
        int reason = mReasonGroup.indexOfChild(findViewById(checked)) + 1;

        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wid", workId);
        JsonUtil.put(params, "cid", commentId);
        JsonUtil.put(params, "reason", reason);
        // The note is optional: after trim it may be an empty string, and it is sent that way.
        JsonUtil.put(params, "content", mEditText.getText().toString().trim());
        Map<String, String> encrypt = ApiClient.buildParams(REPORT_PATH, ApiClient.encode(params));
        // Both onNext and onError close this dialog, so every reply or failure dismisses it.
        showLoading("正在提交···");
        // The request runs on an io thread and its callbacks on the main thread, because they
        // touch the dialog and toasts and call finish.
        ApiClient.getInstance().post(REPORT_PATH, encrypt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to the base activity's addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String data) {
                        hideLoading();
                        JSONObject json = JsonUtil.parse(data);
                        String serverNo = JsonUtil.getString(json, "ServerNo");
                        // Only ServerNo "SN000" leads on to ResultData. Inside it, status 1 means
                        // success; any other status shows the server's msg text and leaves the
                        // form open for another try.
                        if ("SN000".equals(serverNo)) {
                            JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                            if (JsonUtil.getInt(resultData, "status") == 1) {
                                YueKan.toast(YueKan.SUCCESS, "举报成功，我们会尽快处理");
                                finish();
                            } else {
                                YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                            }
                        } else {
                            Api.handleServerError(context, serverNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
