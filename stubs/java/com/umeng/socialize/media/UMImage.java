/*
 * Stand-in for UMeng share's image (com.umeng.socialize.media.UMImage), written from YueKan's callers: a share's
 * thumbnail, by URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	/** ACTION_SEND carries text only, so the image is not passed on. */
	public UMImage(Context context, String url) {
	}
}
