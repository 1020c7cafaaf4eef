/*
 * Opens the app's SQLite database and creates its five tables. The table names come from Const, so
 * code that reads or writes these tables must use the same constants and the column names given
 * here.
 */
package com.jalnerex.readtxt.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnerex.readtxt.initconst.Const;

/**
 * The shelf database: scanned local files, the shelf, the store's books, bookmarks and the download queue.
 */
public class LocalBook extends SQLiteOpenHelper {

	private static final String DB_NAME = "readtxt.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in an existing database file
	 * and calls onUpgrade, not onCreate, when it has been raised.
	 */
	private static final int DB_VERSION = 1;

	public LocalBook(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet, so a column added here
		// reaches only new installs.
		db.execSQL("CREATE TABLE " + Const.LOCALBOOK
				+ " (parent TEXT, path TEXT, type INTEGER, now TEXT, ready TEXT)");
		db.execSQL("CREATE TABLE " + Const.LIBRARY
				+ " (id INTEGER, name TEXT, path TEXT, author TEXT, img TEXT, state INTEGER,"
				+ " type INTEGER, read TEXT, upTime TEXT, readTime TEXT)");
		db.execSQL("CREATE TABLE " + Const.RESOURSEBOOK
				+ " (id INTEGER, name TEXT, author TEXT, path TEXT, img TEXT, state INTEGER,"
				+ " type INTEGER, haspay INTEGER DEFAULT 1, read TEXT, upTime TEXT, readTime TEXT,"
				+ " booktype INTEGER, count INTEGER, cost INTEGER, introduction TEXT)");
		db.execSQL("CREATE TABLE " + Const.MARKHELPER
				+ " (id INTEGER, begin INTEGER, word TEXT, time TEXT)");
		db.execSQL("CREATE TABLE " + Const.DOWNLOADBOOK + " (id INTEGER, progress INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
