/*
 * Lets a user bind a phone number to the account. One button asks the server for an auth code for
 * the number and starts a 60-second countdown on that button. The other button checks the number
 * and code, then sends the bind request. A bind with status 1 leads straight into claiming the
 * reward for the returned task, which refreshes the app user, shows a reward dialog that closes
 * the screen when dismissed, and posts a message with what 10016 on EventBus. The countdown fields
 * are shared between the send-code callback and a main-looper Handler, and onDestroy clears that
 * handler's pending ticks.
 */
package com.cynezo.yuekan.user.login;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Task;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.view.PowerEditText;
import com.cynezo.yuekan.user.task.TaskRewardDialog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BindPhoneNumActivity extends BaseActivity {
	/**
	 * Seconds left before the auth code button is enabled again; it is set back to 60 when it
	 * reaches zero, so the next send starts a full countdown.
	 */
	private int countdown = 60;
	/**
	 * Message code used for every countdown tick, so handleMessage ignores any other message.
	 */
	private int countdownWhat = 0;
	
	@BindView(R.id.phoneNum) EditText mPhoneNum;
	@BindView(R.id.authCode) PowerEditText mAuthCode;
	@BindView(R.id.getAuthCode) TextView mGetAuthCode;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bind_phone_num);
		ButterKnife.bind(this);
		
		// The right title text acts as the back action, because the standard back button is hidden
		// below.
		titleBar.setRightText(rightButtonText);
		titleBar.setRightTextViewOnClickListener(backClickListener);
		titleBar.setBackVisible(false);
		titleBar.setMiddleText("绑定手机号");
		
		// initData loads nothing, so the content is shown at once instead of the loading layout.
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@OnClick(R.id.complete)
	void onCompleteClick(){
		String phone = mPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			YueKan.toast(YueKan.INFO, "请输入手机号");
			return;
		} else if (!(TextUtils.isDigitsOnly(phone) && phone.length() == 11)) {
			YueKan.toast(YueKan.INFO, "手机号输入有误");
			return;
		}

		String code = mAuthCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			YueKan.toast(YueKan.INFO, "请输入验证码");
			return;
		}
		DateFormatUtil.hideSoftInput(mAuthCode, context);
		bindPhone(phone, code);
	}

	/**
	 * Sends the bind request; with ServerNo SN000 and status 1 it passes the task parsed from
	 * task_info to claimReward, and with any other status it shows the server's msg.
	 */
	private void bindPhone(String phone, String authCode) {
		showLoading("正在绑定···");
		Api.bindPhone(phone, authCode, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				// The loading indicator is hidden before branching, so it is cleared on every
				// server answer.
				hideLoading();
				String serverNo = JsonUtil.getString(response, "ServerNo");
				// ResultData is read only when ServerNo is SN000. Every other code is passed to
				// Api.handleServerError.
				if ("SN000".equals(serverNo)) {
					JSONObject resultData = JsonUtil.getJSONObject(response, "ResultData");
					int status = JsonUtil.getInt(resultData, "status");
					if (status == 1) {
						Task task = BeanParser.parseTask(JsonUtil.getJSONObject(resultData, "task_info"));
						claimReward(task);
					} else {
						YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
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
	
	/**
	 * Claims the reward for the task returned by the bind; here a ServerNo other than SN000 only
	 * hides the loading indicator.
	 */
	private void claimReward(final Task task) {
		showLoading("奖励领取中···");
		Api.receiveTaskReward(task.id, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				String serverNo = JsonUtil.getString(response, "ServerNo");
				if ("SN000".equals(serverNo)) {
					JSONObject resultData = JsonUtil.getJSONObject(response, "ResultData");
					int status = JsonUtil.getInt(resultData, "status");
					if (status == 1) {
						// Reloads the app user so the account reflects the bind and the reward.
						YueKan.getAppUser().refresh();
						TaskRewardDialog.show(
								context,
								"恭喜您绑定成功",
								task,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Closing the dialog also leaves the screen, so the user
										// returns only after seeing the reward.
										onBackPressed();
									}
								}
						);
						// Broadcasts the task reward to EventBus subscribers under what 10016;
						// Message.obtain takes a pooled message.
						Message msg = Message.obtain();
						msg.what = 10016;
						msg.obj = task.reward;
						EventBus.getDefault().post(msg);
					} else {
						YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
					}
				}
			}
			
			@Override
			public void onFailure(String error) {
				hideLoading();
				YueKan.toast(YueKan.FAIL, "网络罢工啦！");
				// Leaves the screen even though the claim failed, because the bind itself had
				// already succeeded.
				onBackPressed();
			}
		});
	}
	
	@OnClick(R.id.getAuthCode)
	void OnGetAuthCodeClick(){
		String phone = mPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			YueKan.toast(YueKan.INFO, "请输入手机号");
			return;
		} else if (!(TextUtils.isDigitsOnly(phone) && phone.length() == 11)) {
			YueKan.toast(YueKan.INFO, "手机号输入有误");
			return;
		}
		
		showLoading("验证码发送中");
		Api.sendAuthCode(phone, 4, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				String serverNo = JsonUtil.getString(response, "ServerNo");
				if ("SN000".equals(serverNo)) {
					JSONObject resultData = JsonUtil.getJSONObject(response, "ResultData");
					int status = JsonUtil.getInt(resultData, "status");
					if (status == 1) {
						// Disables the button and shows the full count, for example "60s", then
						// schedules the first tick one second later; after that the handler
						// reschedules itself.
						mGetAuthCode.setEnabled(false);
						mGetAuthCode.setText(String.format(Locale.getDefault(), "%ds", countdown));
						countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
					} else {
						YueKan.toast(YueKan.FAIL, JsonUtil.getString(resultData, "msg"));
					}
				}
			}
			
			@Override
			public void onFailure(String error) {
				hideLoading();
				YueKan.toast(YueKan.FAIL, "网络罢工啦！");
			}
		});
	}
	
	// Ticks once per second until the auth code button can be used again.
	private Handler countdownHandler = new Handler(Looper.getMainLooper()){
		// Each tick lowers countdown by one: starting from 60 the label reads 59s down to 1s, and
		// the 60th tick resets countdown to 60, enables the button and shows the request text
		// again.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == countdownWhat) {
				countdown -= 1;
				if (countdown <= 0) {
					countdown = 60;
					mGetAuthCode.setEnabled(true);
					mGetAuthCode.setText("获取验证码");
				} else {
					mGetAuthCode.setText(String.format(Locale.getDefault(), "%ds", countdown));
					countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending ticks so the handler does not update views after the activity is
		// destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
