/*
 * Shows a web page for buying several chapters at once, built from the work and chapter ids in the
 * launching intent. Buy requests and reload signals arrive as EventBus messages. The buy runs
 * through Api.buyChapters, then posts the bought chapter ids back on the bus and closes.
 * Registration in initData must be paired with unregistration in onDestroy.
 */
package com.cynezo.yuekan.read;

import android.os.Message;
import android.util.Base64;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.BaseWebViewActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MultiBuyActivity extends BaseWebViewActivity {

	/**
	 * These default to 0 when the intent lacks the extra, and only address the page; purchases use
	 * ids from the event payload.
	 */
	private int			wid, cid;

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
		wid = getIntent().getIntExtra("wid", 0);
		cid = getIntent().getIntExtra("cid", 0);
		MobclickAgent.onEvent(context, "yd_14");
		reload();
	}

	@Override
	protected void reload() {
		JSONObject obj = JsonUtil.newObject();
		JsonUtil.put(obj, "wid", Integer.valueOf(wid));
		JsonUtil.put(obj, "cid", Integer.valueOf(cid));
		// The page parameter is the Base64 of a JSON object holding both ids, passed through
		// Api.buildUrl.
		byte[] base = Base64.encode(obj.toString().getBytes(), Base64.DEFAULT);
		String url = "https://sc.bookstore.example" + Api.buildUrl("/sc/index/pay_multi_page", new String(base));
		webWidget.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(Message msg) {
		// Message 10021 carries a JSONObject with wid, from and count, while 10000 and 10004 only
		// reload the page.
		if (msg.what == 10021) {
			JSONObject result = (JSONObject) msg.obj;
			requestBuy(JsonUtil.getInt(result, "wid"), JsonUtil.getInt(result, "from"),
					JsonUtil.getInt(result, "count"));
		} else if (msg.what == 10000 || msg.what == 10004) {
			reload();
		}
	}

	private void requestBuy(int wid, int from, int count) {
		showLoading("\u6b63\u5728\u8d2d\u4e70\u00b7\u00b7\u00b7");
		Api.buyChapters(wid, from, count, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoading();
				// Any ServerNo other than SN000 ends without a toast, and the spinner is already
				// hidden.
				if (!"SN000".equals(JsonUtil.getString(result, "ServerNo"))) {
					return;
				}
				JSONObject res = JsonUtil.getJSONObject(result, "ResultData");
				if (JsonUtil.getInt(res, "status") == 1) {
					JSONArray array = JsonUtil.getJSONArray(res, "lists");
					List<Integer> cIds = new ArrayList<Integer>();
					// A missing lists array gives an empty id list, which is still posted as
					// message 10022.
					for (int i = 0; array != null && i < array.length(); i++) {
						cIds.add(Integer.valueOf(JsonUtil.getInt(array, i)));
					}
					YueKan.getAppUser().refresh();
					// 通知已购买的章节
					Message msg = Message.obtain();
					msg.what = 10022;
					msg.obj = cIds;
					EventBus.getDefault().post(msg);
					YueKan.toast(YueKan.SUCCESS, "购买成功！");
					// Only status 1 closes the screen; other statuses keep it open and show the
					// server's msg.
					onBackPressed();
				} else {
					YueKan.toast(YueKan.FAIL, JsonUtil.getString(res, "msg"));
				}
			}

			@Override
			public void onFailure(String errMsg) {
				hideLoading();
				YueKan.toast(YueKan.FAIL, "网络罢工啦！");
			}

		});
	}

}
