package com.jalnerex.readtxt.helper;

/**
 * What the server's update file says: the store books to put on a new shelf, and whether the store's book list
 * changed (then the app fetches it again).
 */
public class UpdataInfo {
	private int[] ids;
	private boolean updata;

	public UpdataInfo(int[] ids, boolean updata) {
		this.ids = ids;
		this.updata = updata;
	}

	public int[] getIds() {
		return ids;
	}

	public boolean isUpdata() {
		return updata;
	}
}
