/*
 * Stand-in for the Mo ad SDK's ad handle (com.mo.ad.core.AdManager), written from YueKan's callers. The stand-in
 * loader never serves an ad, so no handle is ever handed out; its calls only log.
 */
package com.mo.ad.core;

import android.util.Log;
import android.view.View;

public class AdManager {

	public void bindAdView(View view) {
		Log.i("AdManager", "bindAdView: no ad");
	}

	public void render(int count) {
		Log.i("AdManager", "render " + count + ": no ad");
	}
}
