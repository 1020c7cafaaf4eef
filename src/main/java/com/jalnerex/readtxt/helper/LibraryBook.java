/*
 * Holds one shelf book's data and is serialised as a whole. DBHelper fills it from a library row
 * and reads its getters back when inserting. Type says whether the book is local (1) or from the
 * network (2), and state whether it is finished (1) or still updating (2).
 */
package com.jalnerex.readtxt.helper;

import java.io.Serializable;

public class LibraryBook implements Serializable{
	
	public static final int STATE_OVER = 1;
	public static final int STATE_GOON = 2;
	
	public static final int TYPE_LOCAL = 1;
	public static final int TYPE_NET = 2;
	
	private int id;
	private String name;
	private String author;
	private String path;
	private int type;// 1本地 2网络
	private String img;
	private int state;// 1完结 2连载
	/**
	 * Reading progress as a long; DBHelper stores it as text and parses it back.
	 */
	private long read;
	private String upTime;
	private String readTime;
	
	public LibraryBook(int id,String name,String author,String path,int type,String img,int state,long read,String upTime,String readTime){
		this.id = id;
		this.name = name;
		this.author = author;
		this.path = path;
		this.type = type;
		this.img = img;
		this.state = state;
		this.read = read;
		this.upTime = upTime;
		this.readTime = readTime;
	}
	
	/**
	 * Builds a local book: finished, no cover, progress 0, and empty time strings.
	 */
	public LibraryBook(int id,String name,String path){
		this.id = id;
		this.name = name;
		this.path = path;
		this.type = TYPE_LOCAL;
		this.img = "";
		this.state = STATE_OVER;
		this.read = 0;
		this.upTime = "";
		this.readTime = "";
		
	}
	
	/**
	 * Builds a network book with an author and cover; the other defaults match the local
	 * constructor.
	 */
	public LibraryBook(int id,String name,String author,String path,String img){
		this.id = id;
		this.name = name;
		this.author = author;
		this.path = path;
		this.type = TYPE_NET;
		this.img = img;
		this.state = STATE_OVER;
		this.read = 0;
		this.upTime = "";
		this.readTime = "";
		
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

	public long getRead() {
		return read;
	}

	public void setRead(long read) {
		this.read = read;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	
	
}
