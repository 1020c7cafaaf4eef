/*
 * Stand-in for UMeng share's settings (com.umeng.socialize.Config), written from YueKan's Application.
 */
package com.umeng.socialize;

public final class Config {

	public static boolean DEBUG;

	private Config() {
	}
}
