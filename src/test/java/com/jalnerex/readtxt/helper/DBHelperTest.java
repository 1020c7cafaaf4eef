/*
 * Tests DBHelper under Robolectric with a plain Application, so none of the app's start-up runs.
 * One test shelves a store book and a local book, makes the store book's readTime older, and
 * checks TimeComparator order and the stored types and fields. The other inserts a bookmark, finds
 * it by its book and deletes it. Reads through new DBHelper instances still see the rows, so they
 * come from the database and not from one object.
 */
package com.jalnerex.readtxt.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.util.TimeComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void shelfKeepsStoreAndLocalBooksNewestReadFirst() {
		DBHelper db = new DBHelper(context);
		ResourseBook store = new ResourseBook(7, "Store", "Author", "http://127.0.0.1/7.txt", "7.jpg", 100, 2, "intro", 5);
		db.insertResourse(store);
		// insertLibrary takes the ResourseBook itself, giving a shelf row with id 7 typed
		// TYPE_NET.
		db.insertLibrary(store);
		// A LibraryBook built from an id, a name and a path is shelved as TYPE_LOCAL.
		db.insertLibrary(new LibraryBook(-1, "Local", "/sdcard/local.txt"));
		// An early readTime on row 7 makes the local book the one read last, so the sort puts it
		// first.
		ContentValues older = new ContentValues();
		older.put("readTime", "2020-01-01 10:00 00");
		db.update(Const.LIBRARY, older, "id=?", new String[] { "7" });

		ArrayList<LibraryBook> shelf = db.findLibraryBook();
		// The order findLibraryBook returns is not relied on; TimeComparator sorts newest read
		// first.
		Collections.sort(shelf, new TimeComparator());

		assertEquals(2, shelf.size());
		assertEquals("Local", shelf.get(0).getName());
		assertEquals(LibraryBook.TYPE_LOCAL, shelf.get(0).getType());
		assertEquals("Store", shelf.get(1).getName());
		assertEquals(LibraryBook.TYPE_NET, shelf.get(1).getType());
		ResourseBook fromStore = new DBHelper(context).queryResourseBook(7);
		assertEquals(1, fromStore.getHaspay());
		assertEquals(2, fromStore.getBooktype());
	}

	@Test
	public void bookmarkIsListedThenDeleted() {
		LibraryBook book = new LibraryBook(-2, "Local", "/sdcard/local.txt");
		DBHelper db = new DBHelper(context);
		// The mark is stored under the book's id, -2, so queryMark finds it from the book alone.
		db.insertMark(new MarkBean(book.getId(), 1200, "first line", null));

		ArrayList<MarkBean> marks = db.queryMark(book);
		assertEquals(1, marks.size());
		assertEquals(1200, marks.get(0).getBegin());
		assertEquals("first line", marks.get(0).getWord());

		// deleteMark must report true, and a fresh query then returns no marks.
		assertTrue(new DBHelper(context).deleteMark(marks.get(0)));
		assertEquals(0, new DBHelper(context).queryMark(book).size());
	}
}
