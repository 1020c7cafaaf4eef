/*
 * Handles JPush broadcast intents by checking the action string. Registration, message,
 * notification, rich-push and connection events are only logged. When a notification is opened,
 * its JSON extra is parsed into a Push, and startPushTarget then picks the screen to launch from
 * the push type.
 */
package com.cynezo.yuekan.jpush;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.bean.Push;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.AppLog;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

	private String tag = getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch sits inside this null check, so an intent without extras is dropped
		// silently, including the connection-change action.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if ("cn.jpush.android.intent.REGISTRATION"
					.equals(intent.getAction())) {
				String regId = bundle
						.getString("cn.jpush.android.REGISTRATION_ID");
				AppLog.log(tag, "regId = " + regId);
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
					.getAction())) {// 自定义消息
				AppLog.log(tag, "ACTION_MESSAGE_RECEIVED");
				Bundle pushBundle = intent.getExtras();
				if (pushBundle != null) {
					for (String key : pushBundle.keySet()) {
						AppLog.log(tag, key + " = " + pushBundle.get(key));
					}
				}
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED"
					.equals(intent.getAction())) { // 通知
				int notifactionId = bundle
						.getInt("cn.jpush.android.NOTIFICATION_ID");
				AppLog.log(tag, "notifactionId = " + notifactionId);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
					.getAction())) {
				AppLog.log(tag, "ACTION_NOTIFICATION_OPENED");
				handleNotificationOpened(context, intent);
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
					.getAction())) {
				AppLog.log(tag, "ACTION_RICHPUSH_CALLBACK");
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent
					.getAction())) { // 推送服务连接状态变化
				// If the connection extra is missing, this reports false (disconnected).
				boolean connected = intent.getBooleanExtra(
						"cn.jpush.android.CONNECTION_CHANGE", false);
				AppLog.log(tag, "ACTION_CONNECTION_CHANGE = " + connected);
			}
		}
	}

	/**
	 * Parses the "cn.jpush.android.EXTRA" JSON string. Only the keys that belong to the push type
	 * are read before the Push is handed on for navigation.
	 */
	private void handleNotificationOpened(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				AppLog.log(tag, key + " = " + bundle.get(key));
			}
			JSONObject jo = JsonUtil.parse(bundle
					.getString("cn.jpush.android.EXTRA"));
			Push push = new Push();
			// Types other than 1, 5 and 6 leave the other fields at their defaults, and
			// startPushTarget later sends them to the home screen.
			push.type = JsonUtil.getInt(jo, "t");
			if (push.type == 1) {
				push.bookId = JsonUtil.getInt(jo, "bid");
				push.readFlag = JsonUtil.getInt(jo, "rf");
				// The chapter is read only when rf is 1, which is also the only case where
				// startPushTarget uses chapterId.
				if (push.readFlag == 1) {
					int chapterId = JsonUtil.getInt(jo, "cid");
					// The incoming cid is shifted down by one, so cid 5 becomes chapter 4. Zero or
					// a negative value is clamped to 0.
					if (chapterId > 0) {
						push.chapterId = chapterId - 1;
					} else {
						push.chapterId = 0;
					}
				}
			} else if (push.type == 5) {
				push.index = JsonUtil.getString(jo, "ht");
				push.path = JsonUtil.getString(jo, "pt");
				// pageFresh is true when ps is 0, which is the reverse of the share flags below;
				// those are true only when their value is 1.
				push.pageFresh = (0 == JsonUtil.getInt(jo, "ps"));
				push.share = (1 == JsonUtil.getInt(jo, "is"));
				push.shareUrl = JsonUtil.getString(jo, "su");
				push.shareType = JsonUtil.getInt(jo, "st");
				push.shareFresh = (1 == JsonUtil.getInt(jo, "if"));
				push.shareTitle = JsonUtil.getString(jo, "title");
				push.shareDesc = JsonUtil.getString(jo, "desc");
				push.shareImage = JsonUtil.getString(jo, "image");
			} else if (push.type == 6) {
				push.url = JsonUtil.getString(jo, "url");
			}
			startPushTarget(context, push);
		}
	}

	private void startPushTarget(Context context, Push push) {
		Intent intent = new Intent();
		// A broadcast receiver's Context is not an Activity, so NEW_TASK is needed for the
		// startActivity calls below.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (push.type == 1) {
			if (push.readFlag == 1) {
				Work work = new Work();
				work.id = push.bookId;
				work.readChapterOrder = push.chapterId;

				intent.setClass(context, ReadActivity.class);
				intent.putExtra("work", work);
				// Opens the reader in shelf mode with the pushed book and chapter. The "push"
				// extra marks that the launch came from a notification.
				intent.putExtra("type", ReadActivity.TYPE_SHELF);
				intent.putExtra("push", true);
				context.startActivity(intent);
			} else {
				intent.setClass(context, WorkDetailActivity.class);
				intent.putExtra("wid", push.bookId);
				intent.putExtra("push", true);
				context.startActivity(intent);
			}
		} else if (push.type == 5) {
			intent.setClass(context, BoyiWebActivity.class);
			intent.putExtra("push", true);
			intent.putExtra("index", push.index);
			intent.putExtra("path", push.path);
			intent.putExtra("pagefresh", push.pageFresh);
			intent.putExtra("share", push.share);
			intent.putExtra("shareUrl", push.shareUrl);
			intent.putExtra("shareType", push.shareType);
			intent.putExtra("sharefresh", push.shareFresh);
			intent.putExtra("shareTitle", push.shareTitle);
			intent.putExtra("shareDesc", push.shareDesc);
			intent.putExtra("shareImg", push.shareImage);
			context.startActivity(intent);
		} else if (push.type == 6) {
			// Type 6 builds its own implicit intent rather than reusing the prepared one, so the
			// URL opens in whatever app handles viewing it.
			Intent openLinkIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(push.url));
			openLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The exception is caught so that a device with no handler for the URL does not crash
			// the receiver.
			try {
				context.startActivity(openLinkIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// This is the fallback for unknown types. CLEAR_TOP brings an existing HomeActivity
			// forward and closes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, HomeActivity.class);
			context.startActivity(intent);
		}
	}
}
