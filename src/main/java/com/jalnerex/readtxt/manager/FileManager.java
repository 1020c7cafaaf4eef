package com.jalnerex.readtxt.manager;

import android.content.Context;
import android.os.Environment;

import com.jalnerex.readtxt.helper.BookBean;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.vo.BookVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Text files on the device's storage: finds them for the import screen, deletes them.
 */
public class FileManager {
	private static final int MAX_DEPTH = 6;
	private static FileManager instance;

	public static synchronized FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	/**
	 * Scans the external storage for .txt files and lists each new one in LOCALBOOK, not yet on the shelf
	 * (type 0). Slow: call it off the main thread.
	 */
	public void getAllTxt(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		HashSet<String> known = new HashSet<String>();
		for (BookVo book : dbHelper.findLocalBook()) {
			known.add(book.getPath());
		}
		ArrayList<File> found = new ArrayList<File>();
		scan(Environment.getExternalStorageDirectory(), 0, found);
		dbHelper = new DBHelper(context);
		for (File file : found) {
			if (known.add(file.getAbsolutePath())) {
				dbHelper.insertBook(new BookBean(file.getParent(), file.getAbsolutePath(), 0, "0", ""));
			}
		}
		dbHelper.closeConnection();
	}

	private void scan(File dir, int depth, ArrayList<File> found) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null || depth > MAX_DEPTH) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file, depth + 1, found);
			} else if (file.getName().toLowerCase().endsWith(".txt") && file.length() > 0) {
				found.add(file);
			}
		}
	}

	/** Deletes the file; true when it is gone. */
	public boolean delectFile(String path) {
		File file = new File(path);
		return file.delete() || !file.exists();
	}
}
