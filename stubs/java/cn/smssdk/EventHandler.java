/*
 * Stand-in for SMSSDK's result handler (cn.smssdk.EventHandler), written from ReadTxt's LoginActivity.
 */
package cn.smssdk;

public abstract class EventHandler {

	/** Called on a background thread with one of SMSSDK's EVENT_ codes, a RESULT_ code and the data. */
	public abstract void afterEvent(int event, int result, Object data);
}
