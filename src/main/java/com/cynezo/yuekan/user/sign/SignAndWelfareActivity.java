/*
 * Shows the user's sign-in streak and a list of welfare tasks, and lets the user sign in or act on
 * a task. initData registers on EventBus before the first task load so no reload message is
 * missed, and onDestroy unregisters. A successful sign-in writes the streak and date into the
 * stored AppUser, saves it, redraws the sign section from it and posts 10013. Task rows are
 * rebuilt from /user/tasks on open, on retry, after a reward is claimed and on message 10016. Each
 * row either claims a reward through Api.receiveTaskReward or opens BindPhoneNumActivity.
 */
package com.cynezo.yuekan.user.sign;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Task;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.user.login.BindPhoneNumActivity;
import com.cynezo.yuekan.user.task.TaskRewardDialog;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到和福利：每天签到一次（连续天数，奖励阅点，发 10013），以及福利任务：未完成的去完成
 * （绑定手机），完成的领取奖励。
 */
public class SignAndWelfareActivity extends BaseActivity {

    /** A task's state in /user/tasks: to do, done with the reward to claim, claimed. */
    private static final int TASK_TODO = 0;
    /**
     * Any state other than these two counts as already claimed in addTask.
     */
    private static final int TASK_DONE = 1;

    private TextView mSignDays;
    private TextView mSignButton;
    /**
     * Holds one inflated row per task from the last successful load.
     */
    private ViewGroup mTaskList;

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("签到福利");
        setContentView(R.layout.activity_sign_and_welfare);
        mSignDays = (TextView) findViewById(R.id.signDays);
        mSignButton = (TextView) findViewById(R.id.signButton);
        mTaskList = (ViewGroup) findViewById(R.id.taskList);
        mSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
    }

    @Override
    protected void initData() {
        // Registered before loadTasks runs so a 10016 arriving during the first load still
        // triggers a reload.
        EventBus.getDefault().register(this);
        bindSignState();
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** 10016: BindPhoneNumActivity claimed the bind task's reward. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 10016) {
            loadTasks();
        }
    }

    private void bindSignState() {
        AppUser user = YueKan.getAppUser();
        // Signed means the stored last sign date equals today as yyyy-MM-dd. The sign_date that
        // sign() stores has to come in that same form for the button to switch off after signing.
        boolean signed = user.lastSignDate.equals(DateFormatUtil.format("yyyy-MM-dd"));
        mSignDays.setText(String.format(Locale.getDefault(), signFormat, user.signDays));
        mSignButton.setText(signed ? signedButtonText : signButtonText);
        // Disabling the button stops a second sign request from this screen on the same day.
        mSignButton.setEnabled(!signed);
    }

    @Override
    protected void onRetry() {
        // Back to the loading view. loadTasks hides it again on success or failure.
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadTasks();
    }

    /** POSTs params to path and hands the reply to callback on the main thread. */
    private void post(String path, JSONObject params, final ResponseCallback callback) {
        // The params are encoded, then wrapped by buildParams under the same path that is posted
        // to. The subscription is handed to addDisposable.
        addDisposable(ApiClient.getInstance().post(path, ApiClient.buildParams(path, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        callback.onSuccess(JsonUtil.parse(data));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed request reaches only onFailure, never onSuccess.
                        callback.onFailure(e.getMessage());
                    }
                }));
    }

    private void sign() {
        showLoading("正在签到");
        post("/user/sign", JsonUtil.newObject(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                // Three outcomes: a server code other than SN000 goes to the shared error handler;
                // SN000 with a status other than 1 shows the server's msg; otherwise the sign-in
                // counts.
                if (!"SN000".equals(serverNo)) {
                    Api.handleServerError(context, serverNo);
                } else if (JsonUtil.getInt(result, "status") != 1) {
                    YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
                } else {
                    AppUser user = YueKan.getAppUser();
                    user.signDays = JsonUtil.getInt(result, "sign_days");
                    user.lastSignDate = JsonUtil.getString(result, "sign_date");
                    // Saved before bindSignState and the 10013 post, so both see the new streak
                    // and date.
                    user.save();
                    bindSignState();
                    // The toast shows the reward from the server's reply, e.g. reward 20 shows
                    // "签到成功，获得20阅点".
                    YueKan.toast(YueKan.SUCCESS, String.format(Locale.getDefault(), "签到成功，获得%d阅点", JsonUtil.getInt(result, "reward")));
                    Message msg = Message.obtain();
                    msg.what = 10013;
                    EventBus.getDefault().post(msg);
                    // The reward changed the balances.
                    user.refresh();
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }

    private void loadTasks() {
        post("/user/tasks", JsonUtil.newObject(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Hidden on every reply so the spinner never stays up behind the content or error
                // view.
                loadingLayout.setVisibility(View.GONE);
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if (!"SN000".equals(serverNo)) {
                    // The error view offers retry, which goes back through onRetry.
                    wrongLayout.setVisibility(View.VISIBLE);
                    Api.handleServerError(context, serverNo);
                    return;
                }
                contentLayout.setVisibility(View.VISIBLE);
                // Rows are cleared first so a reload replaces the list instead of adding to it.
                mTaskList.removeAllViews();
                JSONArray lists = JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "ResultData"), "lists");
                // A missing lists array leaves the list empty rather than failing.
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    addTask(JsonUtil.getJSONObject(lists, i));
                }
            }

            @Override
            public void onFailure(String msg) {
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                loadingLayout.setVisibility(View.GONE);
                wrongLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addTask(JSONObject item) {
        final Task task = BeanParser.parseTask(item);
        final int state = JsonUtil.getInt(item, "state");
        final boolean bindPhone = "bind_phone".equals(JsonUtil.getString(item, "key"));
        View row = LayoutInflater.from(context).inflate(R.layout.item_welfare_task, mTaskList, false);
        ((TextView) row.findViewById(R.id.title)).setText(JsonUtil.getString(item, "title"));
        ((TextView) row.findViewById(R.id.reward)).setText(String.format(Locale.getDefault(), "+%d阅点", task.reward));
        TextView action = (TextView) row.findViewById(R.id.action);
        // For example, state 1 gives "领取"; state 0 with key bind_phone gives "去完成"; state 0 with
        // any other key gives "未完成"; any other state, e.g. 2, gives "已领取".
        action.setText(state == TASK_DONE ? "领取" : state == TASK_TODO ? (bindPhone ? "去完成" : "未完成") : "已领取");
        // Only a task the app can take the user to, or a reward to claim, is a button.
        action.setEnabled(state == TASK_DONE || (state == TASK_TODO && bindPhone));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else branch only runs for a to-do bind_phone row, because the listener is
                // set on every row but the other non-done rows are disabled.
                if (state == TASK_DONE) {
                    claimReward(task);
                } else {
                    startActivity(new Intent(context, BindPhoneNumActivity.class));
                }
            }
        });
        mTaskList.addView(row);
    }

    private void claimReward(final Task task) {
        showLoading("奖励领取中···");
        // The claim is made by task id. The Task parsed from the list row supplies the reward the
        // dialog shows.
        Api.receiveTaskReward(task.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                if (!"SN000".equals(serverNo)) {
                    Api.handleServerError(context, serverNo);
                } else if (JsonUtil.getInt(result, "status") == 1) {
                    // The claim changed the user's balance, so the user is refreshed.
                    YueKan.getAppUser().refresh();
                    TaskRewardDialog.show(context, "领取成功", task, null);
                    // Reloading turns the claimed row into "已领取" and disables it.
                    loadTasks();
                } else {
                    YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }
}
