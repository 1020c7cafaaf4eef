/*
 * Stand-in for the Mo union ad SDK's listener (com.mo.union.inter.MOADListener), written from ReadTxt's callers
 * (SplashActivity, ChannelTools).
 */
package com.mo.union.inter;

public interface MOADListener {

	void onNoAD(Object error);

	void onADClicked();

	void onADShow(String platform);

	void onADClosed();
}
