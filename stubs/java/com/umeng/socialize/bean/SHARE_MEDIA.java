/*
 * Stand-in for UMeng share's platform names (com.umeng.socialize.bean.SHARE_MEDIA), written from YueKan's callers.
 * Each names the Android package of the app that serves it.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm"),
	WEIXIN_CIRCLE("com.tencent.mm"),
	QQ("com.tencent.mobileqq"),
	QZONE("com.tencent.mobileqq"),
	SINA("com.sina.weibo");

	/** The package of the app that takes this platform's shares. */
	public final String appPackage;

	SHARE_MEDIA(String appPackage) {
		this.appPackage = appPackage;
	}
}
