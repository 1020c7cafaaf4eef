/*
 * Holds a search keyword paired with an integer timestamp.
 */
package com.jalnerex.readtxt.bean;

public class SearchKey {
	public String keyWord;
	public int timestamp;
}
