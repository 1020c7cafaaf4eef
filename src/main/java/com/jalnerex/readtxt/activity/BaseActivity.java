package com.jalnerex.readtxt.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's secondary screens: a plain Activity whose visits are counted by the analytics.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
