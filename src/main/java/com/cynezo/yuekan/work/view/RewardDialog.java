/*
 * Builds a modal dialog where the user types a whole-number reward amount for a work and sends it
 * to the server. A watcher on the amount field sets the confirm button's label: the reward label
 * when the amount fits the user's balance, otherwise rechargeLabel. Clicking the button either
 * opens RechargeActivity or checks the amount and calls submitReward. submitReward shows a loading
 * indicator and calls Api.reward. On a success status it dismisses the dialog, refreshes the user
 * and posts an EventBus Message carrying the work id.
 */
package com.cynezo.yuekan.work.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.SimpleTextWatcher;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.pay.RechargeActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RewardDialog implements ThemeColors {
    public static void showRewardDialog(final BaseActivity activity, final Work work, final int recommendId) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_reward_customized_dialog, null, false);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        // With cancelling turned off, the back key is handled by the key listener below, which
        // dismisses the dialog itself.
        adb.setCancelable(false);
        final AlertDialog dialog = adb.create();
        // The dialog is shown first and its window content is then replaced by the inflated
        // layout, so the findViewById calls below find views in that layout.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(view);
        // Allow the soft keyboard to appear for the amount input
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView complete = (TextView) dialog.findViewById(R.id.complete);
        final EditText money = (EditText) dialog.findViewById(R.id.money);
        money.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString().trim();
                // Empty or non-digit text is cleared and the label is reset, so the field only
                // ever keeps digits.
                if (TextUtils.isEmpty(money) || !TextUtils.isDigitsOnly(money)) {
                    s.clear();
                    complete.setText("打赏");
                } else {
                    // The label starts as rechargeLabel and switches back only when the amount is
                    // within the balance. For example, with a balance of 100, typing 120 keeps
                    // rechargeLabel and typing 80 shows 打赏.
                    complete.setText(rechargeLabel);
                    if (Long.parseLong(money) <= YueKan.getAppUser().money) {
                        complete.setText("打赏");
                    }
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is picked by comparing the button's current text with "充值", so it
                // depends on the label the watcher last set.
                if (complete.getText().toString().equals("充值")) {
                    dialog.dismiss();
                    MobclickAgent.onEvent(activity, "zf-1");
                    Intent intent = new Intent(activity, RechargeActivity.class);
                    activity.startActivity(intent);
                } else {
                    String money_str = money.getText().toString().trim();
                    int moneyInt = 0;
                    if (!TextUtils.isEmpty(money_str) && TextUtils.isDigitsOnly(money_str)) {
                        moneyInt = Integer.parseInt(money_str);
                    }
                    // An empty field leaves moneyInt at 0, so it fails this minimum check too. For
                    // example, 30 shows the toast and 50 is submitted.
                    if (moneyInt < 50) {
                        YueKan.toast(YueKan.INFO, "最少要打赏50阅币哦~");
                    } else {
                        submitReward(activity, work, recommendId, moneyInt, dialog);
                    }
                }
            }
        });
    }

    private static void submitReward(final BaseActivity activity, final Work work, final int recommendId, final int money, final AlertDialog dialog) {
        MobclickAgent.onEvent(activity, "zf-34");
        activity.showLoading("打赏中···");
        Api.reward(work.id, 0, money, recommendId, new ResponseCallback() {
            @Override
            public void onFailure(String errorMsg) {
                // On failure only the loading indicator is hidden and the dialog stays open, so
                // the user can try again.
                activity.hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }

            @Override
            public void onSuccess(JSONObject response) {
                activity.hideLoading();
                String serverNo = JsonUtil.getString(response, "ServerNo");
                // Only the server code "SN000" is looked at further. Inside it, a status of 1 in
                // ResultData means the reward went through. Any other status shows the server's
                // msg and leaves the dialog open.
                if ("SN000".equals(serverNo)) {
                    JSONObject result = JsonUtil.getJSONObject(response, "ResultData");
                    if (1 == JsonUtil.getInt(result, "status")) {
                        dialog.dismiss();
                        YueKan.getAppUser().refresh();
                        Message msg = Message.obtain();
                        // The Message uses the what value 10030 with the work id as obj, which
                        // lets subscribers tell which work was rewarded.
                        msg.what = 10030;
                        msg.obj = work.id;
                        EventBus.getDefault().post(msg);
                        YueKan.toast(YueKan.SUCCESS, "谢谢小主的赞赏！～");
                        MobclickAgent.onEvent(activity, "zf-35");
                    } else {
                        YueKan.toast(YueKan.FAIL, JsonUtil.getString(result, "msg"));
                    }
                } else {
                    // For any other server code the dialog is dismissed and the code is handed to
                    // Api.handleServerError.
                    dialog.dismiss();
                    Api.handleServerError(activity, serverNo);
                }
            }
        });
    }
}
