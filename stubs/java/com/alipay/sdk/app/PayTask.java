/*
 * Stand-in for Alipay's pay task (com.alipay.sdk.app.PayTask), written from YueKan's RechargeActivity and
 * MonthVipRechargeActivity. Alipay is not reachable, so every payment answers cancelled: unpaid (resultStatus
 * "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The order to pay for an H5 pay URL: here the URL itself. */
	public String fetchOrderInfoFromH5PayUrl(String url) {
		return url;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Log.i("PayTask", "pay " + orderInfo + ": cancelled, unpaid");
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		result.put("memo", "cancelled");
		result.put("result", "");
		return result;
	}
}
