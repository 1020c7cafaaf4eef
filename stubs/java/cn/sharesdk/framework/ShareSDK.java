/*
 * Stand-in for ShareSDK's entry (cn.sharesdk.framework.ShareSDK), written from ReadTxt's LoginActivity: hands out
 * the stand-in sign-in platform for a name.
 */
package cn.sharesdk.framework;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
