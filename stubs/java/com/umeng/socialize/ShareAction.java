/*
 * Stand-in for UMeng share's share builder (com.umeng.socialize.ShareAction), written from YueKan's callers. A share
 * is handed on to Android's ACTION_SEND: straight to the platform's app when it is installed, else through the
 * chooser. The listener hears onStart, then onResult once the share is handed on, or onError when no app takes it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMWeb web;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		if (listener != null) {
			listener.onStart(platform);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
		String text = web.getDescription() == null ? web.toUrl() : web.getDescription() + "\n" + web.toUrl();
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent intent;
		if (UMShareAPI.get(activity).isInstall(activity, platform)) {
			send.setPackage(platform.appPackage);
			intent = send;
		} else {
			intent = Intent.createChooser(send, web.getTitle());
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
			return;
		}
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
