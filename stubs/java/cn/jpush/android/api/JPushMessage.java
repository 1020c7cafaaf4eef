/*
 * Stand-in for JPush's operation result (cn.jpush.android.api.JPushMessage), written from YueKan's
 * BoyiJPushMessageReceiver: what a setAlias call ended with.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {

	private final int sequence;
	private final String alias;
	private final int errorCode;

	JPushMessage(int sequence, String alias, int errorCode) {
		this.sequence = sequence;
		this.alias = alias;
		this.errorCode = errorCode;
	}

	/** 0 when the operation succeeded. */
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "JPushMessage[sequence=" + sequence + ", alias=" + alias + ", errorCode=" + errorCode + "]";
	}
}
