/*
 * Stand-in for Bugly's upgrade/hot-fix module (com.tencent.bugly.beta.Beta), written from ReadTxt's MyApplication.
 * There is no patch service: installing the hot-fix runtime only logs.
 */
package com.tencent.bugly.beta;

import android.util.Log;

public final class Beta {

	private Beta() {
	}

	public static void installTinker() {
		Log.i("Beta", "installTinker: no hot-fix service");
	}
}
