/*
 * Opens ReadFragment under Robolectric the way the shelf does and drives it with synthetic taps,
 * drags, keys, seek bar moves and clicks. It then checks the page offset the reader keeps in
 * begin, the pixels its page widget draws, its window flags and what DBHelper stored. Each test
 * goes through open, which builds the activity with the book extra and settles it. close presses
 * back and destroys it, so a later open reads back the saved settings and place. The helpers move
 * the main looper's clock on and draw the decor view, so view animations run to their end.
 */
package com.jalnerex.readtxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.MarkBean;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.myview.PopRelativeLayer;
import com.jalnerex.readtxt.user.UserData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/**
 * The reader (ReadFragment and its panels), opened as the shelf opens it: extra "book" = the shelf's LibraryBook,
 * in a process that MainActivity has set up (UserData, folders, download manager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadFragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity main;
	private LibraryBook book;
	private ActivityController<ReadFragment> controller;
	private ReadFragment read;

	@Before
	public void setUp() throws Exception {
		// what MainActivity.onCreate sets up before the shelf opens a book
		main = Robolectric.setupActivity(Activity.class);
		UserData.createInstance(main);
		// The reader and download code find books under these folders, here placed inside the
		// app's files dir.
		Const.BASEPATH = main.getFilesDir() + "/astReader/";
		Const.BOOKPATH = Const.BASEPATH + "books/";
		Const.DOWNLOADPATH = Const.BASEPATH + "download/";
		new File(Const.BOOKPATH).mkdirs();
		new File(Const.DOWNLOADPATH).mkdirs();
		DownLoadManger.getInstance().loadDate(main);

		// 300 short numbered lines, each ending in a newline, make a book many pages long and give
		// textAt a line end after any line start. The characters take several bytes each in UTF-8,
		// so begin offsets count bytes, not characters.
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 300; i++) {
			text.append("第").append(i).append("行，春江潮水。\n");
		}
		File file = folder.newFile("book.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		book = new LibraryBook(-1, "春江", file.getPath());
		// The book gets a shelf row, so closing the reader has a row to store its place in, and
		// findLibraryBook can read it back.
		new DBHelper(main).insertLibrary(book);
	}

	@Test
	public void pagesTurnByTapDragAndVolumeKeysWhenSet() {
		open(book);
		int w = read.mPageWidget.getWidth();
		int h = read.mPageWidget.getHeight();
		// A tap near the right edge turns forward and one near the left turns back. second is the
		// byte offset where page two begins.
		tap(w - 20, h - 20);
		int second = read.begin;
		assertTrue(second > 0);
		tap(20, h - 20);
		assertEquals(0, read.begin);

		// a quick drag to the left turns on before the finger lifts
		long t = SystemClock.uptimeMillis();
		// Down near the right, then five moves of 30 pixels each, 10 ms apart, to the left: 150
		// pixels in 50 ms. That is fast enough for the page to be turning already before the
		// finger lifts.
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 30, h - 40, 0));
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 30 - i * 30, h - 40, 0));
		}
		assertTrue(read.isPage);
		touch(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w - 180, h - 40, 0));
		settle();
		// The drag ends on page two, the same page the first tap reached.
		assertEquals(second, read.begin);

		UserData.getInstance().flipVolumeKey = true;
		// key returns whether the down was handled. With flipVolumeKey set, the volume keys turn
		// pages. Without it the key goes unhandled and the page stays.
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(read.begin > second);
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(second, read.begin);
		UserData.getInstance().flipVolumeKey = false;
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(second, read.begin);
	}

	@Test
	public void pageShowsTitleProgressBatteryAndTimeAsSet() {
		open(book);
		// Battery at 80 of 100, sent as the system sends it, so the footer has a level to draw.
		read.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		tap(20, 20);// redraws the first page
		Bitmap page = page();
		// One twentieth of the height, 40 rows on an 800-pixel page. The top band holds the title;
		// the bottom band holds progress, battery and time.
		int band = page.getHeight() / 20;
		assertTrue(ink(page, 0, band) > 0);
		assertTrue(ink(page, page.getHeight() - band, page.getHeight()) > 0);
		// While the system status is shown, the window is not fullscreen.
		assertEquals(0, read.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		close();

		// SettingActivity turns them off
		UserData.getInstance().showTopMsg = false;
		UserData.getInstance().showProgress = false;
		UserData.getInstance().showPower = false;
		UserData.getInstance().showSystem = false;
		open(book);
		page = page();
		assertEquals(0, ink(page, 0, band));
		assertEquals(0, ink(page, page.getHeight() - band, page.getHeight()));
		// With every band off, the reader hides the status bar by going fullscreen.
		assertNotEquals(0, read.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void readingSettingsAreSavedAndUsedOnTheNextOpening() {
		open(book);
		// Offset of page two at the default font size, kept to compare with the larger font.
		tap(read.mPageWidget.getWidth() - 20, 20);
		int defaultPage = read.begin;
		tap(20, 20);
		menu();
		// the guide's reader step shows over the reader once the menu is up
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		guide.getContentView().findViewById(R.id.guidlayout).performClick();
		assertFalse(UserData.getInstance().getGuid());

		click(R.id.read_set);
		// Each animation button is tried in turn. page_anim3, clicked last, leaves animType at 3.
		for (int anim : new int[] { R.id.page_anim1, R.id.page_anim2, R.id.page_anim4, R.id.page_anim3 }) {
			click(anim);
		}
		assertEquals(3, UserData.getInstance().animType);
		// A larger font and wider spacing fit fewer bytes on a page, so page two must begin
		// earlier than defaultPage.
		for (int i = 0; i < 5; i++) {
			click(R.id.font_add);
		}
		click(R.id.dis_add);
		click(R.id.font_bgcolor2);
		menu();
		click(R.id.read_set);
		click(R.id.font_color1);
		menu();
		click(R.id.read_bright);
		slide((SeekBar) read.findViewById(R.id.light_progress), 200);
		// The seek bar's 0 to 255 becomes the window's screenBrightness as a 0 to 1 fraction: 200
		// gives about 0.784.
		assertEquals(200 / 255f, read.getWindow().getAttributes().screenBrightness, 0.001f);
		tap(read.mPageWidget.getWidth() - 20, 20);// closes the menu
		tap(read.mPageWidget.getWidth() - 20, 20);
		int biggerPage = read.begin;
		assertTrue(biggerPage < defaultPage);
		close();

		// the next start reads the settings back; the shelf opens the book where it was left
		UserData.createInstance(main);
		open(new DBHelper(main).findLibraryBook(book.getId()));
		assertEquals(biggerPage, read.begin);
		assertEquals(200 / 255f, read.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(3, UserData.getInstance().animType);
		Bitmap page = page();
		// Pixel (1,1) lies in the page's background, so it must match the corner of the bg2
		// drawable. The white pixels come from the text colour chosen with font_color1.
		assertEquals(BitmapFactory.decodeResource(read.getResources(), R.drawable.bg2).getPixel(0, 0), page.getPixel(1, 1));
		assertTrue(pixels(page, Color.WHITE) > 0);
		// Going back one page and forward again lands on the same offset, so the larger font's
		// page breaks still hold after reopening.
		tap(20, 20);
		tap(read.mPageWidget.getWidth() - 20, 20);
		assertEquals(biggerPage, read.begin);

		menu();
		click(R.id.read_bright);
		// light switches the brightness panel's mode. On the next opening the background at (1,1)
		// is plain black instead of bg2.
		click(R.id.light);
		close();
		UserData.createInstance(main);
		open(book);
		assertEquals(Color.BLACK, page().getPixel(1, 1));
	}

	@Test
	public void progressBarAndStepsJumpAndThePlaceIsKeptOnClose() {
		open(book);
		// The file length in bytes, the same unit as begin.
		long length = new File(book.getPath()).length();
		menu();
		SeekBar bar = (SeekBar) read.findViewById(R.id.middle_frame).findViewById(R.id.read_progress);
		// The progress bar runs to 10000, so 5000 is the middle of the book. The page found must
		// start within 200 bytes of half the length.
		slide(bar, 5000);
		int half = read.begin;
		assertTrue(Math.abs(half - length / 2) < 200);
		// Each arrow steps the bar by 10: one right gives 5010, and two left give 4990. The place
		// moves back, never past half.
		click(R.id.progress_right);
		assertEquals(5010, bar.getProgress());
		click(R.id.progress_left);
		click(R.id.progress_left);
		assertEquals(4990, bar.getProgress());
		assertTrue(read.begin <= half);

		slide(bar, 10000);
		int last = read.begin;
		// At 10000 the last page starts within 400 bytes of the end. A forward tap there leaves
		// begin unchanged and shows the reader's last-page toast.
		assertTrue(length - last < 400);
		tap(read.mPageWidget.getWidth() - 20, 20);// closes the menu
		tap(read.mPageWidget.getWidth() - 20, 20);
		assertEquals(last, read.begin);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		tap(20, 20);// the reader lets the tap after that warning go
		menu();
		slide(bar, 3000);
		int place = read.begin;
		close();
		// Closing stores begin as the shelf row's read position, and opening from that row starts
		// at it.
		LibraryBook shelved = new DBHelper(main).findLibraryBook(book.getId());
		assertEquals(place, shelved.getRead());
		open(shelved);
		assertEquals(place, read.begin);
	}

	@Test
	public void bookmarksAreAddedListedJumpedToAndDeleted() throws Exception {
		open(book);
		// Three forward taps, so the mark is not at the start of the book.
		for (int i = 0; i < 3; i++) {
			tap(read.mPageWidget.getWidth() - 20, 20);
		}
		int marked = read.begin;
		menu();
		click(R.id.top_mark);
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		List<MarkBean> marks = new DBHelper(main).queryMark(book);
		assertEquals(1, marks.size());
		assertEquals(marked, marks.get(0).getBegin());
		// The mark's word is the book's text from its offset to the end of that line.
		assertEquals(textAt(marked), marks.get(0).getWord());

		tap(20, 20);
		Thread.sleep(1000);// a mark is keyed by its book and its time to the second
		menu();
		click(R.id.top_mark);
		menu();
		click(R.id.read_mark);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.markid);
		assertEquals(2, list.getAdapter().getCount());
		// The first row is the mark at marked, as the jump to it shows.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertEquals(marked, read.begin);

		menu();
		click(R.id.read_mark);
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.markid);
		// a finger held on the first row, then lifted: the list goes into its delete mode and stays
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Down at the row's centre, held for a second of clock, then up at the same point: a long
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2, row.getHeight() / 2, 0));
		later(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, row.getWidth() / 2, row.getHeight() / 2, 0));
		later(1000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.mymark_delete).performClick();
		// Deleting removes the first mark from both the list and the table, leaving only the later
		// one.
		assertEquals(1, list.getAdapter().getCount());
		marks = new DBHelper(main).queryMark(book);
		assertEquals(1, marks.size());
		assertNotEquals(marked, marks.get(0).getBegin());
	}

	@Test
	public void autoReadStartsChangesSpeedPausesByTapAndStops() {
		open(book);
		menu();
		click(R.id.read_auto);
		// autoTime starts at 10 here: one add gives 11, and two subtracts give 9.
		click(R.id.auto_add);
		assertEquals(11, UserData.getInstance().autoTime);
		click(R.id.auto_sub);
		click(R.id.auto_sub);
		assertEquals(9, UserData.getInstance().autoTime);
		// auto_stop starts auto reading when it is off. Within the settle's second a page has
		// already turned, so begin is past 0.
		click(R.id.auto_stop);
		assertTrue(read.getAutoState());
		int start = read.begin;
		assertTrue(start > 0);
		// 9.5 seconds of clock cover one 9-second interval.
		later(9500);
		assertTrue(read.begin > start);

		int paused = read.begin;
		// A tap in the middle pauses auto reading, and twenty seconds pass with no turn. The next
		// middle tap resumes it.
		tap(read.mPageWidget.getWidth() / 2, read.mPageWidget.getHeight() / 2);
		later(20000);
		assertEquals(paused, read.begin);
		tap(read.mPageWidget.getWidth() / 2, read.mPageWidget.getHeight() / 2);
		later(9500);
		assertTrue(read.begin > paused);

		// After a third middle tap, auto_stop ends auto reading, and twenty seconds of clock then
		// move no page.
		tap(read.mPageWidget.getWidth() / 2, read.mPageWidget.getHeight() / 2);
		click(R.id.auto_stop);
		assertFalse(read.getAutoState());
		int stopped = read.begin;
		later(20000);
		assertEquals(stopped, read.begin);
	}

	@Test
	public void theReaderRecreatedByTheSystemKeepsItsAutoReadPanelWorking() {
		open(book);
		menu();
		click(R.id.read_auto);
		controller.recreate(); // as after the process was ended in the background
		// recreate builds a new activity instance, so the field must be fetched again before its
		// panels are used.
		read = controller.get();
		settle();
		menu();
		click(R.id.read_auto);
		click(R.id.auto_add);
		assertEquals(11, UserData.getInstance().autoTime);
	}

	@Test
	public void listenReadsThePageAloudOnWifiAndGoesOnToTheNext() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// The active network is a connected Wi-Fi one, the case in which the reader reads aloud.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		open(book);
		menu();
		read.findViewById(R.id.top_listen).performClick();
		assertEquals("朗读开始", ShadowToast.getTextOfLatestToast());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The spoken text begins with the page's first line.
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith(textAt(0)));
		// the engine finishes the page (at once here): the reader turns on and reads the next one
		for (int i = 0; i < 1000 && read.begin == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(read.begin > 0);
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith(textAt(read.begin)));

		// stopped from the menu before the engine reads on
		read.findViewById(R.id.top_listen).performClick();
		assertEquals("朗读结束", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(tts).isStopped());
	}

	@Test
	public void rotateKeepsThePage() throws IOException {
		open(book);
		tap(read.mPageWidget.getWidth() - 20, 20);
		int page = read.begin;
		menu();
		// read_turn records landscape in UserData and requests landscape from the system.
		click(R.id.read_turn);
		assertFalse(UserData.getInstance().isPortrait);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, read.getRequestedOrientation());
		// Robolectric does not rotate by itself. The land qualifier and a configuration change
		// reproduce the device turning.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(read.getResources().getConfiguration()));
		settle();
		assertTrue(read.mPageWidget.getWidth() > read.mPageWidget.getHeight());
		tap(20, 20);
		// On the wider page, going back from the second page lands before it, and forward again
		// returns exactly to page, so the place survives the rotation.
		assertTrue(read.begin < page);
		tap(read.mPageWidget.getWidth() - 20, 20);
		assertEquals(page, read.begin);
		// Pausing and resuming must not open the book file a second time.
		controller.pause().resume();
		assertEquals(1, openFiles(new File(book.getPath()))); // the book is open once, not once for each layout
	}

	@Test
	public void storeBookIsFetchedThenDownloadedForReadingOffline() throws Exception {
		StandInServer.start();
		// A store book whose URL points at the test server's xinghe.txt. It goes into both the
		// store and shelf tables, as IntroActivity's read leaves it.
		String url = main.getString(R.string.server_url) + "/readtxt/books/xinghe.txt";
		ResourseBook store = new ResourseBook(1, "星河剑歌", "林照", url, "xinghe.png", 1255, 1, "", 0);
		DBHelper db = new DBHelper(main);
		db.insertResourse(store);
		db.insertLibrary(store);
		// IntroActivity's "read"
		open(store);
		// Opening streams the text into BOOKPATH under the book id, and the page shows ink once
		// the file is whole.
		waitFor(new File(Const.BOOKPATH + "1.txt"), "xinghe.txt");
		assertTrue(ink(page(), 30, 200) > 0);

		menu();
		// top_down downloads into DOWNLOADPATH. When the file is whole the store row's haspay is
		// 3, and a second press only shows the already-downloaded toast.
		click(R.id.top_down);
		File downloaded = new File(Const.DOWNLOADPATH + "1.txt");
		waitFor(downloaded, "xinghe.txt");
		assertEquals(3, new DBHelper(main).queryResourseBook(1).getHaspay());
		click(R.id.top_down);
		assertEquals("书籍已下载", ShadowToast.getTextOfLatestToast());
		close();

		// After the download, the shelf row points at the downloaded file as a local book, and the
		// book opens from disk.
		LibraryBook shelved = new DBHelper(main).findLibraryBook(1);
		assertEquals(LibraryBook.TYPE_LOCAL, shelved.getType());
		assertEquals(downloaded.getPath(), shelved.getPath());
		open(shelved);
		assertTrue(ink(page(), 30, 200) > 0);
	}

	@Test
	public void aShelvedNetBookOutsideTheStoreDownloadsToo() throws Exception {
		StandInServer.start();
		// A shelf book with id 9 and no store row, so the stream and then the download run from
		// the shelf row alone.
		LibraryBook net = new LibraryBook(9, "雨巷", "何晴", main.getString(R.string.server_url) + "/readtxt/books/yuxiang.txt", "");
		new DBHelper(main).insertLibrary(net);
		open(net);
		waitFor(new File(Const.BOOKPATH + "9.txt"), "yuxiang.txt");
		menu();
		click(R.id.top_down);
		waitFor(new File(Const.DOWNLOADPATH + "9.txt"), "yuxiang.txt");
		assertEquals(LibraryBook.TYPE_LOCAL, new DBHelper(main).findLibraryBook(9).getType());
	}

	/** How many of this process's open files are the given one (Linux lists them in /proc/self/fd). */
	public static int openFiles(File file) throws IOException {
		int n = 0;
		// Each entry is a symbolic link to an open file. It is compared with the canonical path,
		// since the link holds the resolved one.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// An fd closed between the listing and the read throws, and it counts as not open.
				n += Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()) ? 1 : 0;
			} catch (IOException e) {
				// closed since the listing
			}
		}
		return n;
	}

	// ---- the user's hands ----

	private void open(LibraryBook book) {
		// The extras the shelf sends are read=1 and the book. setup runs create, start and resume.
		Intent it = new Intent(main, ReadFragment.class);
		it.putExtra("read", 1);
		it.putExtra("book", book);
		controller = Robolectric.buildActivity(ReadFragment.class, it).setup();
		read = controller.get();
		settle();
	}

	/** Back: it first closes the menu if that is up, then the reader. */
	private void close() {
		// isUp tells whether the menu layer is shown; if it is, one back is spent closing it.
		if (((PopRelativeLayer) read.findViewById(R.id.read_poplayer)).isUp) {
			key(KeyEvent.KEYCODE_BACK);
		}
		key(KeyEvent.KEYCODE_BACK);
		// The last back finishes the reader. The controller then ends its lifecycle, so the next
		// open starts from a new instance.
		assertTrue(read.isFinishing());
		controller.pause().stop().destroy();
	}

	private void tap(float x, float y) {
		// Down and up 50 ms apart at one point, sent to the page widget as the reader receives
		// them.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A tap in the middle opens the menu. */
	private void menu() {
		tap(read.mPageWidget.getWidth() / 2, read.mPageWidget.getHeight() / 2);
		assertEquals(View.VISIBLE, read.findViewById(R.id.read_poplayer).getVisibility());
	}

	private void touch(MotionEvent e) {
		read.mPageWidget.dispatchTouchEvent(e);
	}

	private boolean key(int code) {
		// Returns the result of the down: true when the reader handled the key.
		boolean down = read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
		return down;
	}

	private void click(int id) {
		read.findViewById(id).performClick();
		settle();
	}

	/** The bar moved by the user's finger. */
	private void slide(SeekBar bar, int progress) {
		// setProgress alone reports the change as not from the user. So the listener is also
		// called with fromUser true and then told the touch ended, as a drag would do.
		bar.setProgress(progress);
		read.onProgressChanged(bar, progress, true);
		read.onStopTrackingTouch(bar);
		settle();
	}

	/** Runs the clock on for a second, drawing the screen as a device does (view animations move only while drawn). */
	private void settle() {
		View root = read.getWindow().getDecorView();
		// The bitmap matches the decor view's size. Twenty rounds of 50 ms, each followed by a
		// draw, give one second of clock.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			later(50);
			root.draw(canvas);
		}
	}

	/** Runs the clock on without drawing. */
	private static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the server's text of the book (xinghe.txt or yuxiang.txt) to be written whole to the file. */
	private void waitFor(File file, String name) throws Exception {
		// The expected size is that of the server's file; the stream or download is done when the
		// local file reaches it.
		long size = new File(StandInServer.DATA, "readtxt/books/" + name).length();
		// A real-time deadline of 15 seconds, since the transfer runs on real threads. Idling the
		// main looper between checks runs what those threads post back.
		long end = System.currentTimeMillis() + 15000;
		while (file.length() != size) {
			assertTrue("no " + file, System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(300);// the reader's or the download manager's step after the file
		settle();
	}

	// ---- what the page shows ----

	private Bitmap page() {
		// Draws the page widget afresh into a bitmap of its own size.
		Bitmap page = Bitmap.createBitmap(read.mPageWidget.getWidth(), read.mPageWidget.getHeight(), Bitmap.Config.ARGB_8888);
		read.mPageWidget.draw(new Canvas(page));
		return page;
	}

	/** Pixels in rows [from, to) that differ from the page's background (its top left pixel). */
	private static int ink(Bitmap page, int from, int to) {
		return pixels(page, from, to, page.getPixel(1, 1), false);
	}

	private static int pixels(Bitmap page, int color) {
		return pixels(page, 0, page.getHeight(), color, true);
	}

	/**
	 * Counts pixels in rows [from, to) that equal color when same is true, or differ from it when
	 * same is false. For example, ink on an 800-row page with from 0 and to 40 scans 40 full-width
	 * rows.
	 */
	private static int pixels(Bitmap page, int from, int to, int color, boolean same) {
		int n = 0;
		for (int y = from; y < to; y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				if ((page.getPixel(x, y) == color) == same) {
					n++;
				}
			}
		}
		return n;
	}

	/** The line of the test's book that starts at the byte offset. */
	private String textAt(int begin) {
		try {
			// begin is a byte offset, so the file is read as bytes and decoded from there, and
			// begin must fall on a character boundary. Every line of the book ends in a newline,
			// so a line start always has one ahead.
			byte[] text = Files.readAllBytes(new File(book.getPath()).toPath());
			String rest = new String(text, begin, text.length - begin, "UTF-8");
			return rest.substring(0, rest.indexOf('\n'));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
