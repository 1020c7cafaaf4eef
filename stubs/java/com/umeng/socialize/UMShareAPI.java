/*
 * Stand-in for UMeng share's entry (com.umeng.socialize.UMShareAPI), written from YueKan's callers. A platform counts
 * as installed when its app's package is on the device; shares go out through ShareAction's ACTION_SEND, so no
 * activity result comes back to it. A platform sign-in (getPlatformInfo) answers cancelled: no platform account is
 * reachable here.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void setShareConfig(UMShareConfig config) {
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		try {
			activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		listener.onCancel(platform, 0);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
