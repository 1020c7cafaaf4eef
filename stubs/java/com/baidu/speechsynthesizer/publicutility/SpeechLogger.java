/*
 * Stand-in for the Baidu speech SDK's logger (com.baidu.speechsynthesizer.publicutility.SpeechLogger), written from
 * ReadTxt's MainActivity: writes to Android's log.
 */
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public final class SpeechLogger {

	private SpeechLogger() {
	}

	public static void logD(String message) {
		Log.d("SpeechLogger", message);
	}
}
