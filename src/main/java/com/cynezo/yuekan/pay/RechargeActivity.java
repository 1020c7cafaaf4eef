/*
 * Runs a top-up: initData reads the wid and cid extras, reload loads an order page built from them
 * into webWidget, and the page's pay requests reach jsCallback. Each request posts to
 * /index/recharge/client. The returned order_id and nonce_str go to WXPayEntryActivity with a
 * title chosen from the amount. Outcomes from the PayCallback or from EventBus messages handled in
 * onEventBus end in onPaySuccess, which refreshes the user, posts message 10004, toasts and
 * finishes, or in onPayFailure, which only toasts. initData registers with EventBus and onDestroy
 * unregisters.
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

import android.content.Intent;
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
 * 充值
 */

public class RechargeActivity extends BaseWebViewActivity {

    /**
     * Static, so one value is shared by every instance. It is set in startRechargePay and read
     * later, when the order response arrives.
     */
    private static String payTitle;

    /**
     * Only payType 1 and 2 are handled; integral becomes rmb and card becomes rule_id, while bonus
     * is not passed on. Example: onPay(2, 7, 30.0, 500, p) posts rmb 30.0, rule_id 7, pay_type 2.
     */
    private JsPayListener jsCallback = new JsPayListener() {

        @Override
        public void onPay(int payType, int card, double integral, int bonus, JSONObject parameter) {
            if (payType == 1) {
                payWithWeChat(integral, card, parameter);
            }
            if (payType == 2) {
                payWithAlipay(integral, card, parameter);
            }
        }
    };



    private int workId;
    private int chapterId;

    @Override
    protected void initView() {
        super.initView();
        webWidget.getJsAndroid().setPayListener(jsCallback);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Missing extras default to 0, so the page is then requested with wid 0 and cid 0.
        workId = intent.getIntExtra("wid", 0);
        chapterId = intent.getIntExtra("cid", 0);
        reload();
    }

    @Override
    protected void reload() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wid", workId);
        JsonUtil.put(params, "cid", chapterId);
        // wid and cid are serialized, encoded with Api.encode and passed to Api.buildUrl. reload
        // runs again on message 10000 with the same ids.
        String encrypt = "https://h5.example" + Api.buildUrl("/sc/order/index", Api.encode(params.toString()));
        webWidget.loadUrl(encrypt);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no further message reaches the closing activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 10010 succeeds on obj 0, 10007 succeeds on obj 1, and 10000 reloads. The 10004 this activity
     * posts on success is ignored here. msg.obj must be a non-null Integer for the casts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 10010) {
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
     *
     * @param money   充值金额
     * @param channel 支付方式
     */
    private void startRechargePay(final double money, final int ruleId, final int channel) {

        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "rmb", money);//充值金额
        JsonUtil.put(params, "rule_id", ruleId);
        JsonUtil.put(params, "pay_type", channel); //1-微信支付 2-支付宝支付

        // The amount is converted to hundredths and truncated to int. 9.9 gives 990, so payTitle
        // becomes 990阅币+100阅点; 20.0 gives 2000 and 2000阅币+200阅点; 0.01 gives case 1.
        int m = (int) (money*100d);
        // An amount outside the six cases logs no event and leaves payTitle as set by an earlier
        // call, or null if it was never set.
        switch (m){
            case 1:
                payTitle = m+"阅币+1阅点";
                MobclickAgent.onEvent(RechargeActivity.this,"zf-2");
                break;
            case 990:
                payTitle = m+"阅币+100阅点";
                MobclickAgent.onEvent(RechargeActivity.this,"zf-4");
                break;
            case 2000:
                payTitle = m+"阅币+200阅点";
                MobclickAgent.onEvent(RechargeActivity.this,"zf-6");
                break;
            case 3000:
                payTitle = m+"阅币+500阅点";
                MobclickAgent.onEvent(RechargeActivity.this,"zf-8");
                break;
            case 5000:
                payTitle = m+"阅币+1000阅点";
                MobclickAgent.onEvent(RechargeActivity.this,"zf-10");
                break;
            case 10000:
                payTitle = m+"阅币+2000阅点";
                MobclickAgent.onEvent(RechargeActivity.this,"zf-12");
                break;
        }

        Map<String, String> encrypt = ApiClient.buildParams("/index/recharge/client",
                ApiClient.encode(params));
        // The request runs on the io scheduler and is observed on the main thread, where the
        // response may start WXPayEntryActivity.
        ApiClient.getInstance().post("/index/recharge/client", encrypt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String data) {
                        JSONObject json = JsonUtil.parse(data);
                        String ServerNo = JsonUtil.getString(json, "ServerNo");
                        // Only ServerNo SN000 with status 1 goes on to payment; other responses
                        // call neither result handler.
                        if ("SN000".equals(ServerNo)) {
                            JSONObject ResultData = JsonUtil.getJSONObject(json, "ResultData");
                            int status = JsonUtil.getInt(ResultData, "status");
                            if (status == 1) {
                                String order_id = JsonUtil.getString(ResultData, "order_id");
                                String nonce_str = JsonUtil.getString(ResultData, "nonce_str");
                                // payTitle is read when the response arrives, so it holds whatever
                                // the static field contains then. The boolean after money is false
                                // here, and the next flag is true only for channel 1.
                                WXPayEntryActivity.start(RechargeActivity.this, payTitle,
                                        money,
                                        false,
                                        channel == 1, order_id, nonce_str, new PayCallback() {
                                            @Override
                                            public void onResult(int result, String data) {
                                                // Result 1 is success and 0 is failure; other
                                                // results and onCancel do nothing.
                                                switch (result) {
                                                    case 1://成功
                                                        // m is never reassigned, so it is effectively final
                                                        // and the anonymous callback may capture it. finish
                                                        // inside onPaySuccess does not stop this method, so
                                                        // the paired success event is still logged.
                                                        onPaySuccess();
                                                        // UMeng埋点
                                                        switch (m){
                                                            case 1:
                                                                MobclickAgent.onEvent(RechargeActivity.this,"zf-3");
                                                                break;
                                                            case 990:
                                                                MobclickAgent.onEvent(RechargeActivity.this,"zf-5");
                                                                break;
                                                            case 2000:
                                                                MobclickAgent.onEvent(RechargeActivity.this,"zf-7");
                                                                break;
                                                            case 3000:
                                                                MobclickAgent.onEvent(RechargeActivity.this,"zf-9");
                                                                break;
                                                            case 5000:
                                                                MobclickAgent.onEvent(RechargeActivity.this,"zf-11");
                                                                break;
                                                            case 10000:
                                                                MobclickAgent.onEvent(RechargeActivity.this,"zf-13");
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
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 微信支付
     */
    private void payWithWeChat(double integral, int which, JSONObject parameter) {
        // which is the rule id sent by the page, and channel 1 is WeChat; parameter is not used.
        startRechargePay(integral, which, 1);
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(double integral, int which, JSONObject parameter) {
        startRechargePay(integral, which, 2);
    }

    /**
     * @param url 支付宝H5支付的 url
     */
    private void payAlipayH5Url(final String url) {
        // payV2 runs on the io scheduler and waits for the payment. Its result is read on the main
        // thread, and the subscription goes to addDisposable.
        addDisposable(Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> e) throws Exception {
                PayTask alipay = new PayTask(RechargeActivity.this);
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
                        // Only resultStatus 9000 is success; any other value, or no value, is
                        // failure.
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

        // The user is refreshed first. Then message 10004 is posted for other subscribers, and
        // finish comes last.
        YueKan.getAppUser().refresh();

        Message msg = Message.obtain();
        msg.what = 10004;
        EventBus.getDefault().post(msg);

        // 返回Toast
        YueKan.toast(YueKan.SUCCESS, "充值成功!!!");

        finish();
    }

    /**
     * 支付失败
     */
    private void onPayFailure() {
        // Failure only toasts; the page stays open for another attempt.
        YueKan.toast(YueKan.FAIL, "充值失败!!!");
    }


}
