/*
 * Covers the shelf tab in MainActivity and the import screen that feeds it. Each test starts from
 * Run.main, the first run with the welcome book under id -1, then shapes the library table
 * directly through DBHelper, with readAt setting read times. Calling pause and resume makes the
 * shelf reload what was written. The order tests write read times in one fixed-width text form,
 * with 2021 later than 2020. The import tests drive FileListActivity over files written to
 * external storage, and restart with importOne checks that imported ids keep falling across fresh
 * starts.
 */
package com.jalnerex.readtxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.tabfragment.LocalTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** The shelf tab and the import of text files onto it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShelfTest {

	@Test
	public void shelfOpensBooksLastReadFirstAndDeletesInManageMode() throws Exception {
		ActivityController<MainActivity> main = Run.main();
		File text = Run.write(new File(main.get().getFilesDir(), "books/old.txt"), "第一章 旧书");
		DBHelper db = new DBHelper(main.get());
		db.insertLibrary(new LibraryBook(-100, "old.txt", text.getPath()));
		// The welcome book gets the later time and old.txt the earlier one, so the welcome book
		// leads the shelf.
		readAt(db, -1, "2021-01-01 10:00 00");
		readAt(db, -100, "2020-01-01 10:00 00");
		main.pause().resume();
		GridView grid = Run.fragment(main.get(), LocalTabFragment.class).gridView;
		assertEquals("欢迎使用.txt", Run.shelfTitle(grid.getAdapter(), 0));

		// Row 1 is old.txt; the click passes a real row view, as the listener would receive it.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		LibraryBook opened = (LibraryBook) UserJobs.next(main.get(), ReadFragment.class).getIntent()
				.getSerializableExtra("book");
		assertEquals(text.getPath(), opened.getPath());
		main.pause().resume();
		// Opening old.txt made it the latest read, so after reloading it comes first.
		assertEquals("old.txt", Run.shelfTitle(grid.getAdapter(), 0));

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		PopupWindow manage = Run.popup();
		manage.getContentView().findViewById(R.id.locol_pop_sele).performClick();
		assertTrue(((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_check)).isChecked());
		manage.getContentView().findViewById(R.id.locol_pop_dele).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, new DBHelper(main.get()).findLibraryBook().size());
		assertFalse(manage.isShowing());
		// Deleting from the shelf drops the rows and the database entries but leaves the text file
		// on disk.
		assertTrue(text.exists());
	}

	@Test
	public void manageModeOutlastsAScreenInFrontAndBackLeavesIt() throws Exception {
		ActivityController<MainActivity> main = Run.main();
		GridView grid = Run.fragment(main.get(), LocalTabFragment.class).gridView;
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		PopupWindow manage = Run.popup();
		main.get().findViewById(R.id.title_search).performClick();
		main.pause().resume(); // back from the search screen

		// The key goes straight to onKeyDown, with no window dispatch in between.
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(manage.isShowing());
		assertFalse(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_check)).isShown());
	}

	@Test
	public void aShelfOfManyBooksReadInTwoSittingsShowsTheLastReadFirst() throws Exception {
		ActivityController<MainActivity> main = Run.main();
		DBHelper db = new DBHelper(main.get());
		// Ids -2 to -32 add 31 books to the welcome book's -1, making 32 in all.
		for (int id = -2; id >= -32; id--) {
			db.insertLibrary(new LibraryBook(id, "book" + id, "/sdcard/book" + id + ".txt"));
		}
		for (int id = -1; id >= -32; id--) { // read in turn, in two sittings
			// Java's % keeps the sign, so -2 % 2 is 0 and -3 % 2 is -1: the 16 even ids from -2 to
			// -32 get the later time, and the 16 odd ones the earlier.
			readAt(db, id, id % 2 == 0 ? "2021-01-01 10:00 00" : "2020-01-01 10:00 00");
		}
		main.pause().resume();
		GridView grid = Run.fragment(main.get(), LocalTabFragment.class).gridView;
		assertEquals(32, grid.getAdapter().getCount());
		// The 16 later books fill places 0 to 15; among equal times the expected order is the
		// order of insertion, with -2 first and -32 last.
		assertEquals("book-2", Run.shelfTitle(grid.getAdapter(), 0));
		assertEquals("book-32", Run.shelfTitle(grid.getAdapter(), 15));
	}

	@Test
	public void importScansStorageThenBrowsesImportsAndDeletesFiles() throws Exception {
		File novels = new File(Environment.getExternalStorageDirectory(), "novels");
		File kept = Run.write(new File(novels, "kept.txt"), "留下的书");
		File gone = Run.write(new File(novels, "gone.txt"), "删掉的书");
		ActivityController<MainActivity> main = Run.main();
		main.get().findViewById(R.id.title_set).performClick();
		Run.popup().getContentView().findViewById(R.id.pop_putin)
				.performClick();
		FileListActivity files = UserJobs.next(main.get(), FileListActivity.class);
		ListView list = (ListView) files.findViewById(R.id.ListView02);
		// The storage scan finishes in the background and finds just the two text files written
		// above.
		StartTest.waitFor(() -> list.getAdapter().getCount() == 2);

		list.performItemClick(null, Run.row(list.getAdapter(), "kept"), 0);
		files.findViewById(R.id.in_down3).performClick();
		// Switches to browsing folders; from the storage root the test opens novels and marks
		// gone.
		files.findViewById(R.id.file).performClick();
		list.performItemClick(null, Run.row(list.getAdapter(), "novels"), 0);
		list.performItemClick(null, Run.row(list.getAdapter(), "gone"), 0);
		files.findViewById(R.id.in_down2).performClick();
		assertFalse(gone.exists());
		assertEquals(2, list.getAdapter().getCount()); // the way up and kept.txt

		files.finish();
		main.pause().resume();
		GridView grid = Run.fragment(main.get(), LocalTabFragment.class).gridView;
		assertEquals(2, grid.getAdapter().getCount());
		// kept.txt was the first import after the welcome book, so it got id -2.
		assertEquals(kept.getAbsolutePath(), new DBHelper(main.get()).findLibraryBook(-2).getPath());
	}

	@Test
	public void importedBooksGetNewIdsWhenTheAppEndsAfterItsFirstRunOrOnTheImportScreen() throws Exception {
		Run.write(new File(Environment.getExternalStorageDirectory(), "first.txt"), "新书");
		Run.write(new File(Environment.getExternalStorageDirectory(), "second.txt"), "又一本");
		Run.main(); // the welcome book is -1
		// the app is ended right after its first run, and later with the import screen in front (MainActivity never
		// pauses); each later start reads the saved count back, as a new process would
		restart();
		importOne("first");
		restart();
		importOne("second");

		HashSet<Integer> ids = new HashSet<>();
		for (LibraryBook book : new DBHelper(RuntimeEnvironment.getApplication()).findLibraryBook()) {
			ids.add(book.getId());
		}
		// Each import took the next id below the last, though every start began with a fresh
		// activity.
		assertEquals(new HashSet<>(Arrays.asList(-1, -2, -3)), ids);
	}

	/**
	 * Builds a new MainActivity without finishing the old one and waits for its start-up dialog to
	 * close.
	 */
	private static void restart() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		StartTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Imports one of the two text files that the storage scan finds. */
	private static void importOne(String name) throws Exception {
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
		ListView list = (ListView) files.findViewById(R.id.ListView02);
		StartTest.waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, Run.row(list.getAdapter(), name), 0);
		files.findViewById(R.id.in_down3).performClick();
	}

	private static void readAt(DBHelper db, int id, String time) {
		// Writes readTime straight into the library row with the given id; the shelf sees it only
		// after it reloads.
		ContentValues read = new ContentValues();
		read.put("readTime", time);
		db.update(Const.LIBRARY, read, "id=?", new String[] { String.valueOf(id) });
	}
}
