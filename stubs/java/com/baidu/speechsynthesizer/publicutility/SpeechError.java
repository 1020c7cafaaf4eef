/*
 * Stand-in for the Baidu speech SDK's error (com.baidu.speechsynthesizer.publicutility.SpeechError), written from
 * ReadTxt's SpeekUtil.
 */
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {

	public final int code;
	public final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	@Override
	public String toString() {
		return "SpeechError[" + code + ": " + description + "]";
	}
}
