package com.jalnerex.readtxt.helper;

/**
 * A book of the store: a shelf book with its word count, category, introduction, price and paid state.
 */
public class ResourseBook extends LibraryBook {

	private int count;
	private int haspay;
	private int booktype;
	private String introduction;
	private int cost;

	public ResourseBook(int id, String name, String author, String path, String img, int type, int state,
			long read, String upTime, String readTime, int count, int haspay, int booktype,
			String introduction, int cost) {
		super(id, name, author, path, type, img, state, read, upTime, readTime);
		this.count = count;
		this.haspay = haspay;
		this.booktype = booktype;
		this.introduction = introduction;
		this.cost = cost;
	}

	/**
	 * A book as the server lists it: a store book, not read yet and not paid.
	 */
	public ResourseBook(int id, String name, String author, String url, String img, int count, int booktype,
			String introduction, int cost) {
		this(id, name, author, url, img, TYPE_NET, STATE_GOON, 0, "", "", count, 1, booktype, introduction, cost);
	}

	public int getCount() {
		return count;
	}

	public int getHaspay() {
		return haspay;
	}

	public void setHaspay(int haspay) {
		this.haspay = haspay;
	}

	public int getBooktype() {
		return booktype;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getCost() {
		return cost;
	}
}
