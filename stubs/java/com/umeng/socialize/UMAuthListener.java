/*
 * Stand-in for UMeng share's sign-in listener (com.umeng.socialize.UMAuthListener), written from YueKan's
 * LoginActivity. action is 0 for a sign-in; data holds the platform's user (uid, name, iconurl) on onComplete.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

	void onStart(SHARE_MEDIA platform);

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable error);

	void onCancel(SHARE_MEDIA platform, int action);
}
