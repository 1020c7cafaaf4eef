package com.jalnerex.readtxt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.tabfragment.UserInfoTabFragment;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** How the user-tab job tests begin: the app started as a user starts it, then the screens it opens. */
final class UserJobs {

	private UserJobs() {
	}

	/**
	 * SplashActivity, then MainActivity once its first run is done. Signed in as the stand-in server's user when
	 * userid is not 0 (a stored login, refreshed by the start), else signed out.
	 */
	static MainActivity start(int userid, String uid) throws Exception {
		StandInServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		if (userid != 0) {
			SharedPreferencesUtil.putString("user" + userid, "uid", uid);
			SharedPreferencesUtil.putInt("user" + userid, "signtype", 1);
		}
		MyApplication.setUserInfo(new UserInfo(userid));
		Const.LOGINSTATUS = false;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		MainActivity main = next(splash, MainActivity.class);
		StartTest.waitFor(() -> UserData.getInstance().isInit() && Const.LOGINSTATUS == (userid != 0));
		return main;
	}

	/** The user tab, as its button at the bottom shows it. */
	static UserInfoTabFragment userTab(MainActivity main) {
		main.findViewById(R.id.ll_user).performClick();
		ShadowLooper.idleMainLooper();
		return UserInfoTabFragment.instance;
	}

	/** The activity the screen started last, started in turn. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
