/*
 * Stand-in for UMeng share's options (com.umeng.socialize.UMShareConfig), written from YueKan's Application.
 */
package com.umeng.socialize;

public class UMShareConfig {

	/** The stand-in signs in nowhere, so there is nothing to authorise. */
	public void isNeedAuthOnGetUserInfo(boolean need) {
	}
}
