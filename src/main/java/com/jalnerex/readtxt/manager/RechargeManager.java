package com.jalnerex.readtxt.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.mydialog.BuyGoldDialog;
import com.jalnerex.readtxt.okhttp.OkHttpResult2;
import com.jalnerex.readtxt.okhttp.OkHttpUtil;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ChannelTools;
import com.jalnerex.readtxt.util.PayUtil;
import com.jalnerex.readtxt.util.Tools;

import org.json.JSONObject;

/**
 * Buying gold: pays Const.money[i] yuan through the pay gateway and, once the gateway says the order is paid,
 * adds Const.gold[i] to the user's gold. Also records the user's actions (2 a book bought, 4 reading left).
 */
public class RechargeManager {
	public static final int ACTION_BUY = 2;
	public static final int ACTION_EXIT_READ = 4;
	private static RechargeManager instance;

	public static synchronized RechargeManager getInstance() {
		if (instance == null) {
			instance = new RechargeManager();
		}
		return instance;
	}

	/** Records one action of the user, e.g. (4, "book left at 1200"). */
	public void setAction(int type, String text) {
		Log.i("RechargeManager", "action " + type + ": " + text);
		Tools.reportEvent(MyApplication.getApplication(), "action_" + type);
	}

	/**
	 * Pays the recharge option at position (WeChat or Alipay); when the order is paid the gold is added and
	 * listener told. The last argument is unused (callers pass null).
	 */
	public void rechare(boolean isWxPay, final int position, final Context context, final EventListen listener,
			Object extra) {
		final String order = System.currentTimeMillis() + ChannelTools.getRandomStr(6);
		String url = PayUtil.getPayUrl(context, Const.money[position] * 100, order,
				Const.gold[position] + "金币", isWxPay);
		OkHttpUtil.get2(url, new OkHttpResult2() {
			@Override
			public int onSuccess(String response) {
				try {
					if ("paid".equals(new JSONObject(response).optString("status"))) {
						UserData.getInstance().goldNum += Const.gold[position];
						UserData.getInstance().saveData();
						Toast.makeText(context, "充值成功", Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.doInOver();
						}
						return 0;
					}
				} catch (Exception e) {
					Log.w("RechargeManager", order + ": " + e);
				}
				Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
				return 1;
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(context, "支付失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The "not enough gold" dialog for a book: recharge there, then buy. */
	public void showRechargeDialog(Context context, ResourseBook book, EventListen listener) {
		new BuyGoldDialog(context, R.style.FullHeightDialog, book, listener).show();
	}
}
