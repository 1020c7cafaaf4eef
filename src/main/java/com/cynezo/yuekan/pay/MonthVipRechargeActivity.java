/*
 * Runs the monthly-membership purchase: a web page loaded into webWidget reports pay requests
 * through jsCallback. Each request goes either to /index/recharge/client_month, whose returned
 * order_id and nonce_str are handed to WXPayEntryActivity, or to /index/consume/monthly_cost,
 * which settles the purchase on the server. Results come back through a PayCallback, the request
 * observers, or EventBus Message events read in onEventBus, and all of them end in onPaySuccess or
 * onPayFailure. onPaySuccess refreshes the app user, posts message 10028, shows a toast and closes
 * the activity. The EventBus registration made in initData is undone in onDestroy.
 */
package com.cynezo.yuekan.pay;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.umeng.analytics.MobclickAgent;
import com.mirotro.yuekan.wxapi.WXPayEntryActivity;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.common.BaseWebViewActivity;
import com.cynezo.yuekan.common.PayCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.user.listener.JsPayListener;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 包月充值
 */

public class MonthVipRechargeActivity extends BaseWebViewActivity {

    /**
     * Receives pay requests from the page. payType 1 and 2 go to the recharge endpoint with
     * channel 1 or 2, payType 3 goes to the balance endpoint, and any other value does nothing.
     */
    private JsPayListener jsCallback = new JsPayListener() {

        @Override
        public void onPay(int payType, int money, double integral, int bonus, JSONObject parameter) {
            if (payType == 1) {
                // Arguments travel in a shifted order: payWithWeChat receives bonus in its money
                // slot and money in its bonus slot, then passes them on as startRechargePay's
                // bonus and card. Example: onPay(1, 5, 12.0, 1, p) sends rmb 12.0, counts 1,
                // rule_id 5.
                payWithWeChat(integral, bonus, money, parameter);
            }
            if (payType == 2) {
                payWithAlipay(integral, bonus, money, parameter);
            }
            if (payType == 3) {
                // integral is truncated to int here, so 12.9 becomes 12. As in the pay paths,
                // bonus becomes counts and money becomes rule_id, and parameter is sent as custom.
                buyMonthlyVip((int) integral, bonus, money, parameter);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        webWidget.getJsAndroid().setPayListener(jsCallback);
    }

    @Override
    protected void initData() {
        // Registered before the page loads, so result messages posted while this activity lives
        // reach onEventBus.
        EventBus.getDefault().register(this);
        reload();
    }

    @Override
    protected void reload() {
        // The page path gets an empty second argument. reload also runs when message 10000
        // arrives, refreshing the page in place.
        String url = "https://h5.example" + Api.buildUrl("/sc/monthly/pay_monthly", "");
        webWidget.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no further message is delivered to the closing
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the toasts and finish in the result handlers
     * run there. Only what values 10010, 10007 and 10000 are acted on. The 10028 that onPaySuccess
     * posts is ignored here, so posting it does not loop back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 10010) {
            // msg.obj must hold an Integer: the cast unboxes it, so null throws
            // NullPointerException and any other type throws ClassCastException.
            int code = (int) msg.obj;
            if (code == 0) {
                onPaySuccess();
            } else {
                onPayFailure();
            }
        }else if (msg.what == 10007){
            int code = (int) msg.obj;
            if (code == 1) {
                onPaySuccess();
            } else {
                onPayFailure();
            }
        } else if (msg.what == 10000) {
            reload();
        }
    }

    /**
     * 走充值接口
     * @param money 充值金额
     * @param channel 支付方式
     */
    private void startRechargePay(final double money, final int bonus, final int card, final int channel) {

        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "rmb", money);//充值金额
        JsonUtil.put(params, "counts", bonus);//充值包月时购买几个月
        JsonUtil.put(params, "rule_id", card);
        JsonUtil.put(params, "pay_type", channel); //1-微信支付 2-支付宝支付
        // The amount is truncated to int for analytics. 12, 30, 60 and 118 each log one event
        // before the request; for example 12.0, and also 12.5, logs zf-14. Any other amount logs
        // nothing.
        switch ((int)money){
            case 12:
                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-14");
                break;
            case 30:
                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-16");
                break;
            case 60:
                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-18");
                break;
            case 118:
                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-20");
                break;
        }



        // The params are encoded by ApiClient.encode and wrapped by buildParams under the same
        // path that the post goes to.
        Map<String, String> encrypt = ApiClient.buildParams("/index/recharge/client_month",
                ApiClient.encode(params));
        // The request runs on the io scheduler and its callbacks on the main thread, which lets
        // handleResponse start an activity and show toasts.
        ApiClient.getInstance().post("/index/recharge/client_month", encrypt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Observer receives Object; the cast expects the response body as
                        // a String.
                        handleResponse((String) o);
                    }

                    public void handleResponse(String data) {
                        JSONObject json = JsonUtil.parse(data);
                        String ServerNo = JsonUtil.getString(json, "ServerNo");
                        // Payment starts only when ServerNo is SN000 and status is 1. Any other
                        // code or status leaves this path without calling either result handler.
                        if ("SN000".equals(ServerNo)) {
                            JSONObject ResultData = JsonUtil.getJSONObject(json, "ResultData");
                            int status = JsonUtil.getInt(ResultData, "status");
                            if (status == 1) {
                                String order_id = JsonUtil.getString(ResultData, "order_id");
                                String nonce_str = JsonUtil.getString(ResultData, "nonce_str");
                                // The title embeds the truncated amount, e.g. 30.0 gives 书城30元充值.
                                // The boolean after money is true here and false in
                                // RechargeActivity. The next flag is true only for channel 1,
                                // which the pay_type comment marks as WeChat.
                                WXPayEntryActivity.start(MonthVipRechargeActivity.this, "书城" + (int) money + "元充值",
                                        money,
                                        true,
                                        channel == 1, order_id, nonce_str, new PayCallback() {
                                            @Override
                                            public void onResult(int result, String data) {
                                                // Result 1 is success and 0 is failure; other values
                                                // fall through with no effect. onCancel is empty, so
                                                // a cancel shows no toast.
                                                switch (result) {
                                                    case 1://成功
                                                        // onPaySuccess calls finish, which does not stop
                                                        // this method, so the success event below is still
                                                        // logged. Each amount maps to the event paired with
                                                        // the one logged before the request.
                                                        onPaySuccess();
                                                        // UMeng埋点
                                                        switch ((int)money){
                                                            case 12:
                                                                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-15");
                                                                break;
                                                            case 30:
                                                                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-17");
                                                                break;
                                                            case 60:
                                                                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-19");
                                                                break;
                                                            case 118:
                                                                MobclickAgent.onEvent(MonthVipRechargeActivity.this,"zf-21");
                                                                break;
                                                        }
                                                        break;
                                                    case 0://失败
                                                        onPayFailure();
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the failure toast. No loading dialog is opened in
                        // this path, so none is hidden.
                        onPayFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 微信支付
     */
    private void payWithWeChat(double integral, int money, int bonus, JSONObject parameter) {
        // Channel 1 is WeChat per the pay_type comment; the parameter object is not used by the
        // recharge path.
        startRechargePay(integral, money, bonus, 1);
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(double integral, int money, int bonus, JSONObject parameter) {
        startRechargePay(integral, money, bonus, 2);
    }

    /**
     * 走余额支付接口
     */
    private void buyMonthlyVip(int money, int bonus, int card, JSONObject info) {
        // Unlike the recharge body, the amount goes under money, not rmb, and there is no
        // pay_type. The page's parameter object is carried as custom.
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "money", money);//充值金额
        JsonUtil.put(params, "counts", bonus);//充值包月时购买几个月
        JsonUtil.put(params, "rule_id", card);
        JsonUtil.put(params, "custom", info);
        Map<String, String> encrypt = ApiClient.buildParams("/index/consume/monthly_cost",
                ApiClient.encode(params));
        ApiClient.getInstance().post("/index/consume/monthly_cost", encrypt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading dialog shows on subscribe and hides in onComplete or onError.
                        // The subscription is handed to addDisposable.
                        showLoading("正在购买");
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String data) {

                        JSONObject json = JsonUtil.parse(data);

                        String ServerNo = JsonUtil.getString(json, "ServerNo");
                        if ("SN000".equals(ServerNo)) {
                            JSONObject ResultData = JsonUtil.getJSONObject(json, "ResultData");
                            int status = JsonUtil.getInt(ResultData, "status");
                            if (status == 1) {//成功
                                // Success here needs no third-party payment step; the server has
                                // already settled the purchase.
                                onPaySuccess();
                            } else {
                                // The server answered but reported failure; its own msg text is
                                // shown. Codes other than "SN000" go to Api.handleServerError.
                                YueKan.toast(YueKan.INFO, JsonUtil.getString(ResultData, "msg"));
                            }
                        } else {
                            Api.handleServerError(context, ServerNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        onPayFailure();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    /**
     * @param url 支付宝H5支付的 url
     */
    private void payAlipayH5Url(final String url) {
        // PayTask.payV2 runs on the io scheduler and waits for the payment to finish. Its result
        // map is handled on the main thread, and the subscription goes to addDisposable.
        addDisposable(Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> e) throws Exception {
                PayTask alipay = new PayTask(MonthVipRechargeActivity.this);
                // fetchOrderInfoFromH5PayUrl turns the H5 pay url into the order info that payV2
                // takes.
                Map<String, String> result = alipay.payV2(alipay.fetchOrderInfoFromH5PayUrl(url), true);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) throws Exception {
                        handlePayResult(result);
                    }

                    public void handlePayResult(Map<String, String> result) throws Exception {
                        String resultStatus = result.get("resultStatus");
                        // Only resultStatus 9000 counts as success; any other value, or a missing
                        // key, is reported as failure.
                        if ("9000".equals(resultStatus)) {
                            onPaySuccess();
                        } else {
                            onPayFailure();
                        }
                    }
                }));
    }

    /**
     * 支付成功
     */
    private void onPaySuccess() {

        // The user data is refreshed first. Then message 10028 is posted for other EventBus
        // subscribers, and finish comes last.
        YueKan.getAppUser().refresh();

        Message msg = Message.obtain();
        msg.what = 10028;
        EventBus.getDefault().post(msg);

        // 返回Toast
        YueKan.toast(YueKan.SUCCESS, "包月支付成功!!!");

        finish();
    }

    /**
     * 支付失败
     */
    private void onPayFailure() {
        // Failure only toasts; the activity and its page stay open for another attempt.
        YueKan.toast(YueKan.FAIL, "包月支付失败!!!");
    }


}
