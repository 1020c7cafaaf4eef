/*
 * Stand-in for UMeng share's result listener (com.umeng.socialize.UMShareListener), written from YueKan's callers.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

	void onStart(SHARE_MEDIA platform);

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable error);

	void onCancel(SHARE_MEDIA platform);
}
