package com.jalnerex.readtxt.vo;

/**
 * A scanned text file and whether it is on the shelf.
 */
public class BookVo {

	public static final int LOCAL_N = 0;
	public static final int LOCAL_Y = 1;

	private String path;
	private int local;

	public BookVo(String path, int local) {
		this.path = path;
		this.local = local;
	}

	public String getPath() {
		return path;
	}

	public int getLocal() {
		return local;
	}

	public void setLocal(int local) {
		this.local = local;
	}
}
