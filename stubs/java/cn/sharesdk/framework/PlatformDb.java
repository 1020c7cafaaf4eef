/*
 * Stand-in for ShareSDK's signed-in user record (cn.sharesdk.framework.PlatformDb), written from ReadTxt's
 * LoginActivity. The stand-in never signs anyone in, so the record stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	PlatformDb() {
	}

	public String getUserName() {
		return null;
	}

	public String getUserId() {
		return null;
	}

	public String getUserGender() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}
}
