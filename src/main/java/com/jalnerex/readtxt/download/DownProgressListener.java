/*
 * Callback receiving a download's whole-percent progress.
 */
package com.jalnerex.readtxt.download;

public interface DownProgressListener {
	public void downing(int progress);
}
