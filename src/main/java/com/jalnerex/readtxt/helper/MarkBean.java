package com.jalnerex.readtxt.helper;

/**
 * A bookmark: the book's id, the byte offset of the marked page, its first words and when it was made.
 */
public class MarkBean {

	private int id;
	private int begin;
	private String word;
	private String time;

	public MarkBean(int bookId, int begin, String word, String time) {
		this.id = bookId;
		this.begin = begin;
		this.word = word;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public int getBegin() {
		return begin;
	}

	public String getWord() {
		return word;
	}

	public String getTime() {
		return time;
	}
}
