package com.jalnerex.readtxt.helper;

/**
 * A text file found on the device, as the LOCALBOOK table keeps it.
 */
public class BookBean {

	private String parent;
	private String path;
	private int type;
	private String now;
	private String ready;

	public BookBean(String parent, String path, int type, String now, String ready) {
		this.parent = parent;
		this.path = path;
		this.type = type;
		this.now = now;
		this.ready = ready;
	}

	public String getParent() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public String getNow() {
		return now;
	}

	public String getReady() {
		return ready;
	}
}
