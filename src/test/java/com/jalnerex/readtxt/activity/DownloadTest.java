/*
 * Exercises DownLoadManger against loopback ServerSocket servers that the test answers by hand,
 * and checks the shelf of a restarted MainActivity. take accepts connections and keys each socket
 * by the book id in its request path. answer sends a fixed HTTP 200 carrying TEXT and closes the
 * socket. saved reads a file back from Const.DOWNLOADPATH, and notification reads the text posted
 * under a book's id. Every test shares the DownLoadManger singleton and Const.DOWNLOADPATH, which
 * is why some tests remove the entries they leave in pauseList.
 */
package com.jalnerex.readtxt.activity;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragmentTest;
import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.DownLoadBean;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.progress.RoundProgressBar;
import com.jalnerex.readtxt.tabfragment.LocalTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer;

/** DownLoadManger's queue: three at once, the rest in line; pause and resume; the file written whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DownloadTest {

	/**
	 * Encoded with the platform charset. part writes its first 6 bytes, and saved is compared with
	 * all of it.
	 */
	private static final byte[] TEXT = "第一章 整本书都在这里。".getBytes();

	@Test
	public void threeRunAtOnceTheRestWaitAndAPausedOneGoesBackInLine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Const.DOWNLOADPATH = app.getFilesDir() + "/download/";
		DownLoadManger downloads = DownLoadManger.getInstance();
		downloads.loadDate(app);
		// a server that takes the requests and answers each only when the test says
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Map<Integer, LibraryBook> books = new HashMap<>();
		for (int id = 901; id <= 904; id++) {
			books.put(id, new LibraryBook(id, "书" + id, "http://127.0.0.1:" + server.getLocalPort() + "/" + id));
			downloads.downLoadBook(books.get(id));
		}
		// Requests arrive for 901 to 903 (the TreeMap sorts the ids), while 904 waits in waitList.
		Map<Integer, Socket> asked = take(server, 3);
		assertEquals("[901, 902, 903]", asked.keySet().toString());
		assertEquals(1, downloads.waitList.size());

		// 901 is paused before its answer is sent. Its body arrives anyway, yet the download stays
		// paused and its notification shows the paused text.
		downloads.pauseThread(books.get(901));
		answer(asked.get(901)); // the paused download reads no more of it
		ShadowLooper.idleMainLooper();
		assertTrue(downloads.isPauseThread(901));
		assertEquals("停止下载", notification(app, 901));
		// Finishing 902 frees a slot, so 904 leaves the wait list and sends its request.
		answer(asked.get(902));
		StartTest.waitFor(() -> downloads.waitList.size() == 0); // 902 is done: 904 takes its place
		Map<Integer, Socket> next = take(server, 1);
		assertEquals("[904]", next.keySet().toString());
		// Restarting 901 puts it back in the running list beside 903 and 904, three in all, and it
		// asks the server again.
		downloads.restartThread(books.get(901));
		assertEquals(3, downloads.downBookList.size());
		next.putAll(take(server, 1));
		for (Socket s : new Socket[] { asked.get(903), next.get(904), next.get(901) }) {
			answer(s);
		}
		StartTest.waitFor(() -> downloads.downBookList.size() == 0);
		for (int id = 901; id <= 904; id++) {
			// Each book's file holds exactly TEXT, and its shelf row is now local.
			assertArrayEquals(TEXT, saved(id));
			assertEquals(LibraryBook.TYPE_LOCAL, new DBHelper(app).findLibraryBook(id).getType()); // on the shelf, read from disk
		}
		server.close();
	}

	@Test
	public void downloadsComeBackPausedAfterARestartAndResumeFromTheShelfRing() throws Exception {
		ActivityController<MainActivity> first = Run.main();
		ResourseBook book = new DBHelper(first.get()).queryResourseBook(1);
		// The whole book as the test server serves it. Its first 600 bytes go on disk as a
		// download cut short, with 48 as its stored progress.
		byte[] whole = Files.readAllBytes(new File("stubs/server/data/readtxt/books/xinghe.txt").toPath());
		// the app's process ended while the book was half downloaded
		new DBHelper(first.get()).insertLibrary(book);
		FileOutputStream half = new FileOutputStream(Const.DOWNLOADPATH + "1.txt");
		half.write(whole, 0, 600);
		half.close();
		new DBHelper(first.get()).insertDownList(new DownLoadBean(1, 48, book));
		// and another one still runs as the main screen closes (its server never answers)
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		LibraryBook running = new LibraryBook(3, "雨巷书店", "http://127.0.0.1:" + server.getLocalPort() + "/3");
		new DBHelper(first.get()).insertLibrary(running);
		DownLoadManger.getInstance().downLoadBook(running);
		first.pause().stop().destroy();

		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the start dialog is gone before reading the shelf.
		StartTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView shelf = Run.fragment(later, LocalTabFragment.class).gridView;
		// After the restart both downloads show paused rings, and the half-finished one shows its
		// stored 48.
		RoundProgressBar ring = ring(shelf, book.getName());
		assertEquals(View.VISIBLE, ring.getVisibility());
		assertEquals(RoundProgressBar.STATE_PAUSE, ring.getState());
		assertEquals(48, ring.getProgress());
		assertEquals(RoundProgressBar.STATE_PAUSE, ring(shelf, running.getName()).getState());
		// Book 3 leaves the shared pause list because its server closes here, and later tests use
		// the same manager.
		DownLoadManger.getInstance().pauseList.remove(3); // its server is gone with this test
		server.close();

		// Tapping the ring resumes from the 600 bytes on disk. The finished file must equal the
		// whole book, and the download table must be empty.
		ring.performClick();
		StartTest.waitFor(() -> new DBHelper(later).findLibraryBook(1).getType() == LibraryBook.TYPE_LOCAL);
		assertArrayEquals(whole, saved(1));
		assertEquals(0, new DBHelper(later).findAllDown().size());
	}

	@Test
	public void afterTheShelfScrollsEachRingShowsItsOwnBook() throws Exception {
		ActivityController<MainActivity> first = Run.main();
		DBHelper db = new DBHelper(first.get());
		for (int id = 201; id <= 230; id++) { // read one a minute, so 230 is first on the shelf and 201 last
			db.insertLibrary(new LibraryBook(id, "书" + id, "http://127.0.0.1:9/" + id));
			ContentValues read = new ContentValues();
			// Minutes 01 to 30 come from the id, so a higher id was read later and sorts earlier
			// on the shelf.
			read.put("readTime", String.format("2020-01-01 10:%02d 00", id - 200));
			db.update(Const.LIBRARY, read, "id=?", new String[] { String.valueOf(id) });
		}
		// Only book 201 gets a download row, paused at 30.
		new DBHelper(first.get()).insertDownList(new DownLoadBean(201, 30, new LibraryBook(201, "书201", "")));
		first.pause().stop().destroy();

		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		StartTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		GridView shelf = Run.fragment(later, LocalTabFragment.class).gridView;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // laid out, before the shelf checks its rings
		int row = shelf.getChildAt(0).getHeight();
		// Twelve rows down brings the last cell, book 201, on screen, so cells get recycled.
		// Scrolling back makes those cells show other books.
		for (int i = 0; i < 12; i++) {
			shelf.scrollListBy(row);
		}
		assertEquals("书201", ((TextView) shelf.getChildAt(shelf.getChildCount() - 1).findViewById(R.id.ItemTitle1)).getText());
		for (int i = 0; i < 12; i++) {
			shelf.scrollListBy(-row);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// No cell back at the top may show 201's paused ring, which a recycled cell could
		// otherwise keep.
		for (int i = 0; i < shelf.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, shelf.getChildAt(i).findViewById(R.id.item_progress).getVisibility());
		}
		DownLoadManger.getInstance().pauseList.remove(201);
	}

	@Test
	public void aResumedDownloadIsSavedWholeFromAServerThatSendsAllOfItAndFailsWithTheServerGone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Const.DOWNLOADPATH = app.getFilesDir() + "/download/";
		DownLoadManger downloads = DownLoadManger.getInstance();
		downloads.loadDate(app);
		// a part of the book is on disk from an earlier run; this server leaves out the range and sends it all
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
		// part leaves the first 6 bytes of TEXT on disk, and the server answers with all of TEXT.
		// The file must then hold TEXT once, not the part followed by the whole.
		File part = part(905);
		downloads.downLoadBook(new LibraryBook(905, "书905", url + 905));
		answer(take(server, 1).get(905));
		StartTest.waitFor(() -> downloads.downBookList.size() == 0);
		assertArrayEquals(TEXT, saved(905));
		// openFiles counts this process's handles on the file, and the count must fall to none.
		StartTest.waitFor(() -> ReadFragmentTest.openFiles(part) == 0); // the download's file is closed
		server.close();

		// Nothing listens on the closed port now, so 906 leaves the waiting text for the failed
		// one.
		part(906);
		downloads.downLoadBook(new LibraryBook(906, "书906", url + 906));
		StartTest.waitFor(() -> !"等待中".equals(notification(app, 906)));
		assertEquals("下载失败", notification(app, 906));
		assertNull(downloads.isDowning(906)); // a download that fails at once is not left in the running list

		// a book taken off the shelf after its download is downloaded again: the whole file is there
		StandInServer.start();
		// Book 907's file is already the whole of xinghe.txt, and downloading it again ends with
		// the completed text.
		Files.copy(new File("stubs/server/data/readtxt/books/xinghe.txt").toPath(), part(907).toPath(), REPLACE_EXISTING);
		downloads.downLoadBook(new LibraryBook(907, "书907", app.getString(R.string.server_url) + "/readtxt/books/xinghe.txt"));
		StartTest.waitFor(() -> !"等待中".equals(notification(app, 907)));
		assertEquals("下载完成", notification(app, 907));
	}

	/** The first bytes of the book's text, as a download stopped early leaves them. */
	private static File part(int id) throws Exception {
		// DOWNLOADPATH, then the id, then Const.TXT: the same name saved reads.
		File file = new File(Const.DOWNLOADPATH + id + Const.TXT);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(TEXT, 0, 6);
		out.close();
		return file;
	}

	/** The progress ring of the shelf's cell that shows the book. */
	private static RoundProgressBar ring(GridView shelf, String name) {
		// Only cells currently laid out are children, so the book must be on screen.
		for (int i = 0; i < shelf.getChildCount(); i++) {
			View cell = shelf.getChildAt(i);
			if (name.equals(((TextView) cell.findViewById(R.id.ItemTitle1)).getText().toString())) {
				return (RoundProgressBar) cell.findViewById(R.id.item_progress);
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** Takes n requests; each is known by its book id, the path of its URL. */
	private static Map<Integer, Socket> take(ServerSocket server, int n) throws Exception {
		Map<Integer, Socket> asked = new TreeMap<>();
		for (int i = 0; i < n; i++) {
			Socket s = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String line = in.readLine();
			// A request line such as GET /901 HTTP/1.1 gives the id as its second word minus the
			// slash.
			asked.put(Integer.valueOf(line.split(" ")[1].substring(1)), s);
			// Headers are read up to the blank line, and the socket stays open until answer writes
			// to it.
			while (!in.readLine().isEmpty()) {
				// the rest of the request
			}
		}
		return asked;
	}

	private static void answer(Socket s) throws Exception {
		OutputStream out = s.getOutputStream();
		// Content-Length tells the client when the body is whole; Connection: close and closing
		// the socket end the exchange.
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + TEXT.length + "\r\nConnection: close\r\n\r\n").getBytes());
		out.write(TEXT);
		s.close();
	}

	private static byte[] saved(int id) throws Exception {
		File file = new File(Const.DOWNLOADPATH + id + Const.TXT);
		// An empty array when the file does not exist, so assertArrayEquals reports a mismatch
		// rather than throwing.
		return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private static String notification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Text of the notification posted with the book id as its notification id.
		return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TEXT);
	}
}
