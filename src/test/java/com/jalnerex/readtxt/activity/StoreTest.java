/*
 * Drives the store side of the app through Robolectric. Each test starts MainActivity with
 * Run.main, which waits until user data is initialised and the store fragment's adapter exists.
 * The test then clicks through real screens and checks what they show, what they start, and what
 * lands in the database and the download folder. Screens the app opens are taken up with
 * UserJobs.next, which asserts the started intent's class and builds that activity from it. The
 * page helper builds an IntroActivity straight from a ResourseBook, and reading returns the
 * LibraryBook handed to ReadFragment. Background work is awaited with StartTest.waitFor on a
 * condition.
 */
package com.jalnerex.readtxt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.WebRead;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.myview.FlowLayout;
import com.jalnerex.readtxt.tabfragment.NetBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The store tab, a book's page (read, download), the search and the web library's links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StoreTest {

	/**
	 * A book id is appended to this prefix to build the link that WebRead's WebViewClient is asked
	 * to handle; ids 3 and 99 are used below.
	 */
	private static final String LIBRARY_LINK = "http://library.example/bookManage/justRead?bookId=";

	@Test
	public void storeShowsARowPerCategoryAndOpensABookFromAnExpandedRow() throws Exception {
		MainActivity main = Run.main().get();
		ListView rows = Run.fragment(main, NetBookFragment.class).listView;
		// Position 1 builds the second category row, with the list as parent; its toggle must read
		// Const.BOOKTYPES[1], so rows follow that array's order.
		View row = rows.getAdapter().getView(1, null, rows);
		Button category = (Button) row.findViewById(R.id.expandable_toggle_button);
		assertEquals(Const.BOOKTYPES[1], category.getText().toString());

		// The toggle expands the row, and the gallery inside is used only once the expandable part
		// is VISIBLE.
		category.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
		((Gallery) row.findViewById(R.id.booklist_gl)).performItemClick(null, 1, 0);
		IntroActivity page = UserJobs.next(main, IntroActivity.class);
		assertEquals("雨巷书店", text(page, R.id.intro_bookname));
	}

	@Test
	public void bookPageShowsTheBookReadsAndDownloadsIt() throws Exception {
		MainActivity main = Run.main().get();
		// queryResourseBook(1) reads store book 1 from the local database, where it is expected
		// once Run.main has returned.
		ResourseBook book = new DBHelper(main).queryResourseBook(1);
		IntroActivity page = page(book);
		assertEquals("星河剑歌", text(page, R.id.intro_bookname));
		assertEquals("林照", text(page, R.id.intro_author));
		assertEquals(Const.BOOKTYPES[0], text(page, R.id.intro_booktype));
		assertEquals(book.getIntroduction(), text(page, R.id.intro_tv));
		// Reading before any download hands ReadFragment book 1 and puts it on the shelf as
		// TYPE_NET.
		page.findViewById(R.id.intro_read).performClick();
		assertEquals(1, reading(page).getId());
		assertEquals(LibraryBook.TYPE_NET, new DBHelper(main).findLibraryBook(1).getType());

		// The download runs in the background. The shelf entry turning TYPE_LOCAL is the sign it
		// is done, and the saved file must then match the served text byte for byte.
		page(book).findViewById(R.id.intro_down).performClick();
		StartTest.waitFor(() -> new DBHelper(main).findLibraryBook(1).getType() == LibraryBook.TYPE_LOCAL);
		// The file is named by book id under Const.DOWNLOADPATH, so book 1 is saved as
		// DOWNLOADPATH + "1.txt".
		File saved = new File(Const.DOWNLOADPATH + "1.txt");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/readtxt/books/xinghe.txt").toPath()),
				Files.readAllBytes(saved.toPath()));
		// Idling the main looper runs posted work, so the completion notification with id 1 exists
		// before it is read.
		ShadowLooper.idleMainLooper();
		Notification done = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));

		// A page built after the download hides the download button and hands the reader the local
		// file's path.
		page = page(book);
		assertEquals(View.GONE, page.findViewById(R.id.intro_down).getVisibility());
		page.findViewById(R.id.intro_read).performClick();
		assertEquals(saved.getPath(), reading(page).getPath());
		assertEquals(2, new DBHelper(main).findLibraryBook().size()); // the welcome book and this one
	}

	@Test
	public void searchShowsHotWordsFindsByKeyWordAndKeepsItsHistoryTillCleared() throws Exception {
		MainActivity main = Run.main().get();
		main.findViewById(R.id.title_search).performClick();
		SearchPageActivity search = UserJobs.next(main, SearchPageActivity.class);
		FlowLayout hot = (FlowLayout) search.findViewById(R.id.flowLayout);
		// Hot words arrive asynchronously, so the test waits for exactly five children in the
		// FlowLayout before reading the first.
		StartTest.waitFor(() -> hot.getChildCount() == 5);
		assertEquals("星河剑歌", ((TextView) hot.getChildAt(0)).getText().toString());

		((EditText) search.findViewById(R.id.editText)).setText("长安");
		// The list's adapter is set only when results arrive, so the test waits for it before
		// reading the count that resultNum shows as text.
		search.findViewById(R.id.search).performClick();
		ListView results = (ListView) search.findViewById(R.id.resultView);
		StartTest.waitFor(() -> results.getAdapter() != null);
		assertEquals("1", text(search, R.id.resultNum));
		results.getAdapter().getView(0, null, results).performClick();
		assertEquals("长安旧事", text(UserJobs.next(search, IntroActivity.class), R.id.intro_bookname));

		// A new SearchPageActivity loads the saved history, so the first search's key is row 0.
		// Clear must empty the same adapter the list already holds.
		SearchPageActivity again = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.search_history);
		assertEquals("长安", ((TextView) history.getAdapter().getView(0, null, history)).getText().toString());
		again.findViewById(R.id.clear).performClick();
		assertEquals(0, history.getAdapter().getCount());

		// the key goes out as Base64, whose '+' a server reads as a space unless the query escapes it
		((EditText) again.findViewById(R.id.editText)).setText("哈利·波特"); // eyJrZXkiOiLlk4jliKnCt+azoueJuSJ9
		// A search with no match must still set an adapter, so resultNum reads "0" instead of
		// staying unset.
		again.findViewById(R.id.search).performClick();
		ListView none = (ListView) again.findViewById(R.id.resultView);
		StartTest.waitFor(() -> none.getAdapter() != null);
		assertEquals("0", text(again, R.id.resultNum));
	}

	/** WebRead (nothing in the tree starts it): its page's justRead link for a book, as inside the running app. */
	@Test
	public void webLibraryLinkOpensTheBookAndAnUnknownBookHasNoResource() throws Exception {
		// Run.main completes the first run before WebRead is built, and main is the context for
		// the DBHelper checks.
		MainActivity main = Run.main().get();
		WebRead web = Robolectric.buildActivity(WebRead.class).setup().get();
		// The WebView is the first child of WebRead's content frame. The test calls its
		// WebViewClient directly instead of loading a page, and true means the app took over the
		// link.
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LIBRARY_LINK + 3));
		// A known id finishes WebRead after starting the reader, so once it is finishing, book 3
		// has been looked up and shelved.
		StartTest.waitFor(web::isFinishing);
		assertEquals(3, reading(web).getId());
		assertEquals("雨巷书店", new DBHelper(main).findLibraryBook(3).getName());

		WebRead unknown = Robolectric.buildActivity(WebRead.class).setup().get();
		page = (WebView) ((ViewGroup) unknown.findViewById(android.R.id.content)).getChildAt(0);
		// Id 99 matches no store book, so the handler shows a toast and WebRead stays open.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LIBRARY_LINK + 99);
		StartTest.waitFor(() -> "没有资源".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());
		unknown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(unknown.isFinishing()); // a volume key leaves the library open; back closes it
		unknown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(unknown.isFinishing());
	}

	/**
	 * Builds the intro page as the store opens it: the ResourseBook goes in under the "resourse"
	 * extra, and setup takes the activity through to resumed.
	 */
	private static IntroActivity page(ResourseBook book) {
		return Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("resourse", book)).setup().get();
	}

	/** The book the page handed to the reader. */
	private static LibraryBook reading(android.app.Activity page) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next start
		// after the one read last.
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(ReadFragment.class.getName(), read.getComponent().getClassName());
		return (LibraryBook) read.getSerializableExtra("book");
	}

	/**
	 * The id must belong to a TextView, or the cast fails.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
