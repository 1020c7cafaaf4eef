package com.jalnerex.readtxt.initconst;

/**
 * Constants shared across the reader: table names of the shelf database and where books are kept.
 */
public class Const {

	public static final String LOCALBOOK = "LOCALBOOK";
	public static final String LIBRARY = "LIBRARY";
	public static final String RESOURSEBOOK = "RESOURSEBOOK";
	public static final String MARKHELPER = "MARKHELPER";
	public static final String DOWNLOADBOOK = "DOWNLOADBOOK";

	public static String DOWNLOADPATH;
	public static final String TXT = ".txt";

	// page engine
	public static String BOOKPATH;

}
