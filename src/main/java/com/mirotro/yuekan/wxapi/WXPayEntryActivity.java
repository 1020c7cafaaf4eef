/*
 * Runs one in-app payment through WeChat or Alipay and reports the result to a caller's
 * PayCallback. A caller uses start, which stores the order details in static fields and opens this
 * activity with a bare intent. onCreate then runs RequestOrderTask to fetch an order from the
 * payment server. An infoState of "0" makes the handler open the chosen payment app. The WeChat
 * route reads a page to find a weixin: link, and the Alipay route opens a link from the order
 * directly. When the user confirms in the dialog, QueryPayResultTask checks the order status. On
 * success it notifies the app server before it reports back.
 */
package com.mirotro.yuekan.wxapi;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.common.PayCallback;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.http.HttpUtil;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.PayRequestBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, ThemeColors {

	private IWXAPI wxApi;
	private PayReq payReq;

	/**
	 * Sent only when the order response has infoState "0"; the handler then branches on isWeixin.
	 */
	private static final int MSG_ORDER_READY = 1000;
	/**
	 * Carries the scraped weixin: link in msg.obj for the handler to open with ACTION_VIEW.
	 */
	private static final int MSG_PAY_URL = 10;
	/**
	 * Set in onCreate; the MSG_PAY_URL branch and showConfirmDialog use it rather than the weak
	 * reference.
	 */
	private static WXPayEntryActivity instance;

	/**
	 * Chooses the order URL type, dialog titles and handler branch; start overwrites it on each
	 * launch.
	 */
	public static boolean isWeixin = true;
	private MessageHandler handler = null;
	/**
	 * Order response written by requestOrder's callback and read later for infoState,
	 * payStatusUrl, payUrl, referer and the Alipay "android" link.
	 */
	private JSONObject orderInfo;

	/**
	 * Static because start passes no intent extras, so these fields carry the order into onCreate.
	 */
	private static String productName;
	private static double amount;
	private static String nonceStr;
	private static String orderId;

	/**
	 * Picks the monthly notify endpoint instead of the regular one after a confirmed payment.
	 */
	public static boolean isMonthly = false;
	private static String orderSuffix;

	/**
	 * Receives 1 on success or 0 on failure; the cancel button and the -88 state never call it.
	 */
	private static PayCallback payCallback;

	/**
	 * Created in onCreate on the main thread, so messages from the background threads are handled
	 * on the UI thread; it holds the activity only weakly.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<WXPayEntryActivity> activityRef;

		MessageHandler(WXPayEntryActivity activity) {
			activityRef = new WeakReference<WXPayEntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WXPayEntryActivity activity = activityRef.get();
			switch (msg.what) {
			case MSG_ORDER_READY:
				if (isWeixin) {
					activity.openWeixinPay();
				} else {
					activity.openAlipay();
				}
				break;
			case MSG_PAY_URL:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(msg.obj.toString()));
				// Opens the weixin: link with whatever app handles it, under request code 1001.
				instance.startActivityForResult(intent, 1001);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new MessageHandler(this);

		// The intent goes to the WeChat API so SDK callbacks reach onReq and onResp, which do
		// nothing here.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);

		// The order request starts on every creation, and its result arrives later through the
		// handler.
		new RequestOrderTask().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current before the WeChat API receives the new intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	/**
	 * Shows a progress dialog titled by payment type while requestOrder runs off the UI thread;
	 * the dialog closes when doInBackground returns.
	 */
	class RequestOrderTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String title = isWeixin ? "微信支付" : "支付宝支付";
			progressDialog = ProgressDialog.show(WXPayEntryActivity.this, title, "请稍候...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				requestOrder();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
		}

		protected void dismissProgress() {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	public static void start(Context context, String productName, double amount, boolean isMonthly,
			boolean isWeixin, String orderId, String nonceStr, PayCallback payCallback) {
		WXPayEntryActivity.productName = productName;
		WXPayEntryActivity.amount = amount;
		WXPayEntryActivity.isMonthly = isMonthly;
		WXPayEntryActivity.isWeixin = isWeixin;
		WXPayEntryActivity.orderId = orderId;
		WXPayEntryActivity.nonceStr = nonceStr;
		WXPayEntryActivity.payCallback = payCallback;
		context.startActivity(new Intent(context, WXPayEntryActivity.class));
	}

	private JSONObject payResult;

	private void requestOrder() throws UnsupportedEncodingException {
		// The order number is cid followed by a twelve-digit timestamp, so two orders for one cid
		// in the same second share a number.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date();
		String timeStr = format.format(date);
		String cpOrder = YueKan.cid + timeStr;
		String encodedProductName = URLEncoder.encode(productName, "UTF-8");
		// The amount becomes an int of hundredths by multiplying by 100 and casting, which drops
		// any fraction; 12.5 gives 1250.
		HttpUtil.request(PayRequestBuilder.buildOrderUrl(this, (int) (amount * 100), cpOrder, encodedProductName, isWeixin),
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						orderInfo = jsonObject;
						if (orderInfo != null) {
							// A missing infoState defaults to "-1"; any value but "0", or a failed
							// request, stops the flow here with the screen left open.
							String infoState = orderInfo.optString("infoState", "-1");
							if (infoState.equals("0")) {
								handler.sendEmptyMessage(MSG_ORDER_READY);
							}
						}

					}

					@Override
					public void onFailure(String errorMessage) {

					}
				});
	}

	private void openWeixinPay() {
		try {
			// The -88 state closes the screen at once.
			if (orderInfo.getString("infoState").equals("-88")) {
				finish();
				return;
			}

			// keeps only the last nine characters of the status URL
			orderSuffix = orderInfo.getString("payStatusUrl");
			// A payStatusUrl shorter than nine characters throws here and falls to the outer
			// catch, which shows the install-WeChat toast and finishes.
			orderSuffix = orderSuffix.substring(orderSuffix.length() - 9, orderSuffix.length());
			// The dialog appears before the page fetch ends, so the user can press a button before
			// WeChat opens.
			showConfirmDialog();
			// The page fetch runs on a plain thread because network I/O is barred on the main
			// thread, and the result returns through the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String payUrl = null;
					String refer = null;
					try {
						payUrl = orderInfo.getString("payUrl");
						refer = orderInfo.getString("referer");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					HttpGet httpGet = new HttpGet(payUrl);
					// The order's referer value is sent as the Referer header of the page request.
					httpGet.setHeader("referer", refer);
					HttpResponse response = null;
					try {
						response = new DefaultHttpClient().execute(httpGet);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// Any exception from here on, including a null response or body, is caught
						// below and only printed, so no link is opened.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String strResult = null;
							try {
								strResult = EntityUtils.toString(response.getEntity());
							} catch (IOException e) {
								e.printStackTrace();
							}
							// pulls the weixin: link out of the page's script
							int start = strResult.indexOf("var url=\"weixin:");
							int end = strResult.indexOf("\";", start);
							if (start > -1 && end > -1) {
								String returnUrl = strResult.substring(start, end);
								returnUrl = returnUrl.replace("var url=\"", "");

								Message message = new Message();
								message.what = MSG_PAY_URL;
								message.obj = returnUrl.toString();
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e1) {
			// Any JSON error from a missing infoState or payStatusUrl also lands here with this
			// toast.
			Toast.makeText(this, "请安装微信后再试！", Toast.LENGTH_SHORT).show();
			finish();
			e1.printStackTrace();
		}
	}

	private void openAlipay() {
		try {
			// A missing "android" field or no app to handle the link ends in the catch, which
			// shows a toast and finishes.
			String payUrl = orderInfo.getString("android");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(payUrl));
			startActivityForResult(intent, 1001);
			showConfirmDialog();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请安装支付宝后再试！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void showConfirmDialog() {
		// Cancel closes the screen and logs a payResult event with value 1 to Umeng without
		// calling payCallback; "payment done" starts the status query.
		new AlertDialog.Builder(instance).setTitle("支付确认")
				.setMessage("即将打开" + (isWeixin ? "微信" : "支付宝") + "进行支付。\n如果支付完成，请点“支付完成”！")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("code", "取消支付");
						map.put("info", "");
						MobclickAgent.onEventValue(WXPayEntryActivity.this, "payResult", map, 1);
						dialog.dismiss();
					}
				}).setPositiveButton("支付完成", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new QueryPayResultTask().execute();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Queries payStatusUrl behind a progress dialog; the outcome goes through payCallback inside
	 * the request callback, not through onPostExecute.
	 */
	private class QueryPayResultTask extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(WXPayEntryActivity.this, "查询支付结果", "请稍候...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String rqstUrl = "";
			try {
				// A missing payStatusUrl leaves rqstUrl empty, and that empty URL is still
				// requested.
				rqstUrl = orderInfo.getString("payStatusUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.request(rqstUrl, new ResponseCallback() {

				@Override
				public void onSuccess(JSONObject obj) {
					if (obj != null) {
						System.out.println("GetPayResultTask~~~" + obj);
						String status = obj.optString("status", "-1");
						// DELIVRD is the only status treated as paid; the check ignores case.
						if (status.equalsIgnoreCase("DELIVRD")) {// 支付成功
							JSONObject param = JsonUtil.newObject();
							JsonUtil.put(param, "order_id", orderId);
							JsonUtil.put(param, "nonce_str", nonceStr);
							// linkId from the status reply becomes transaction_id, or "-1" when it
							// is absent.
							JsonUtil.put(param, "transaction_id", obj.optString("linkId", "-1"));

							System.out.println("param~~~" + param.toString());

							// The same isMonthly choice picks the path for buildParams and for
							// post, so both always name the same endpoint.
							Map<String, String> params = ApiClient.buildParams(
									isMonthly ? "/index/notify/client_month_callback" : "/index/notify/client_callback",
									ApiClient.encode(param));
							ApiClient.getInstance()
									.post(isMonthly ? "/index/notify/client_month_callback" : "/index/notify/client_callback",
											params)
									.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Observer() {

										@Override
										public void onSubscribe(Disposable disposable) {

										}

										@Override
										public void onNext(Object value) {
											handleCallbackResult((String) value);
										}

										// A failed notify post leaves the screen open and
										// payCallback uncalled.
										@Override
										public void onError(Throwable e) {
										}

										@Override
										public void onComplete() {

										}

										public void handleCallbackResult(String result) {
											JSONObject responseData = JsonUtil.parse(result);
											System.out.println("result~~~" + result);
											// Success is reported only when ServerNo is SN000 and
											// ResultData.status is 1; in every other case the
											// screen still closes without a callback.
											if ("SN000".equals(JsonUtil.getString(responseData, "ServerNo"))) {
												JSONObject resultData = JsonUtil.getJSONObject(responseData, "ResultData");
												if (JsonUtil.getInt(resultData, "status") == 1) {
													payCallback.onResult(1, "支付成功");

												}
												System.out.println("callbackResult~~~" + "money:"
														+ JsonUtil.getString(resultData, "money") + ",voucher:"
														+ JsonUtil.getString(resultData, "voucher"));
											}
											WXPayEntryActivity.this.finish();
										}

									});
						} else {// 支付失败
							// Any other status, a null reply or a failed request reports 0 and
							// closes the screen.
							payCallback.onResult(0, "支付失败");
							finish();
						}
					} else {
						payCallback.onResult(0, "支付失败");
						finish();
					}
				}

				@Override
				public void onFailure(String errorMessage) {
					payCallback.onResult(0, "支付失败");
					finish();
				}
			});
			return payResult;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only the dialog is closed here; the returned JSONObject is not read.
			dismissProgress();
		}

		protected void dismissProgress() {
			if (progressDialog != null)
				progressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
