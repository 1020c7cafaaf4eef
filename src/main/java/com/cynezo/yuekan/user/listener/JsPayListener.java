package com.cynezo.yuekan.user.listener;

import org.json.JSONObject;

/**
 * A pay request from a recharge web page: payType 1 WeChat, 2 Alipay, 3 account balance; the
 * chosen card (rule id), the amount in yuan, the bonus and the page's own parameters.
 */
public interface JsPayListener {

    void onPay(int payType, int card, double integral, int bonus, JSONObject parameter);
}
