/*
 * Callback a download runs when it completes.
 */
package com.jalnerex.readtxt.download;

public interface DownOverListener {
	public void downOver();
}
