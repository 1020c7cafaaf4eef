package com.jalnerex.readtxt.listener;

/**
 * Called when a piece of work (a copy, a guide step, a recharge, a popup) is over.
 */
public interface EventListen {
	void doInOver();
}
