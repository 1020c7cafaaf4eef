/*
 * Logs whether a JPush alias operation succeeded, based on the error code that the JPush SDK
 * passes to this receiver.
 */
package com.cynezo.yuekan.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.cynezo.yuekan.common.util.AppLog;

/**
 * 自定义更新JPush的tag、alias状态接收器
 * 
 */
public class BoyiJPushMessageReceiver extends JPushMessageReceiver {

	private String tag = getClass().getSimpleName();

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		// An error code of 0 is logged as success, and any other value as failed. The code itself
		// is not logged.
		AppLog.log(tag,
				"setAlias " + (jPushMessage.getErrorCode() == 0 ? "success" : "failed"));
	}

}
