/*
 * Stand-in for JPush's result receiver base (cn.jpush.android.service.JPushMessageReceiver), written from YueKan's
 * BoyiJPushMessageReceiver: it hands the result that the stand-in JPushInterface broadcasts on to
 * onAliasOperatorResult.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			onAliasOperatorResult(context, (JPushMessage) intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE));
		}
	}

	public void onAliasOperatorResult(Context context, JPushMessage message) {
	}
}
