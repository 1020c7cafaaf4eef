/*
 * Stand-in for a ShareSDK sign-in platform (cn.sharesdk.framework.Platform), written from ReadTxt's LoginActivity.
 * QQ and WeChat sign-in are not reachable, so showUser answers cancelled at once.
 */
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {

	/** The action code handed to the listener for showUser. */
	private static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		Log.i("Platform", name + " sign-in: cancelled");
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	public PlatformDb getDb() {
		return db;
	}
}
