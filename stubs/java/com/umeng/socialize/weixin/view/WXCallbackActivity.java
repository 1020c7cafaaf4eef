/*
 * Stand-in for UMeng share's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity), the base
 * of YueKan's wxapi.WXEntryActivity. WeChat sign-in and share never run through the stand-in, so a callback
 * answers cancelled: the screen logs it and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXCallbackActivity", "WeChat callback: cancelled");
		finish();
	}
}
