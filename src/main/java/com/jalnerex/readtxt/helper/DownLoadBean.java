package com.jalnerex.readtxt.helper;

/**
 * A download left unfinished: the book and how far it got.
 */
public class DownLoadBean {

	private int id;
	private int progress;
	private LibraryBook book;

	public DownLoadBean(int id, int progress, LibraryBook book) {
		this.id = id;
		this.progress = progress;
		this.book = book;
	}

	public int getId() {
		return id;
	}

	public int getProgress() {
		return progress;
	}

	public LibraryBook getBook() {
		return book;
	}
}
