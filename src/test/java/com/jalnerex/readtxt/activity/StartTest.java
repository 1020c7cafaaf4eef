/*
 * Covers the app's start, from SplashActivity to a MainActivity with a stocked shelf and store,
 * against the server set up in setUp. firstRun chains the two screens: it starts SplashActivity,
 * takes the intent it sends on and builds MainActivity from it. It then waits until UserData is
 * initialised and the store's adapter exists. waitFor is the polling loop the other test classes
 * import; it runs the main looper between checks so answers from OkHttp's threads reach the UI.
 */
package com.jalnerex.readtxt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.UpdataInfo;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.manager.ResourceManager;
import com.jalnerex.readtxt.tabfragment.LocalTabFragment;
import com.jalnerex.readtxt.tabfragment.NetBookFragment;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * The start: MyApplication, SplashActivity, then MainActivity, whose first run shelves the bundled books and
 * stocks the store from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void firstRunShelvesBundledBooksAndStocksTheStore() throws Exception {
		MainActivity main = firstRun();

		String[] bundled = main.getResources().getStringArray(R.array.bookid);
		HashSet<String> shelved = new HashSet<>();
		for (LibraryBook book : new DBHelper(main).findLibraryBook()) {
			shelved.add(book.getName());
		}
		assertEquals(new HashSet<>(Arrays.asList(bundled)), shelved);
		assertEquals(bundled.length, fragment(main, LocalTabFragment.class).gridView.getAdapter().getCount());

		assertEquals(Const.BOOKTYPES.length, fragment(main, NetBookFragment.class).bookListAdapter.getCount());
		// The store holds six books after the first run, as read from the server's list.
		assertEquals(6, new DBHelper(main).findAllResourseBook().size());

		// a first run whose book list never came leaves init unset; the next start shelves them no second time
		main.getSharedPreferences("mark", Context.MODE_PRIVATE).edit().remove("isInit").commit();
		// Removing isInit makes the next start act as a first run, yet the shelf count stays at
		// the bundled number, with no duplicates.
		assertEquals(bundled.length, new DBHelper(firstRun()).findLibraryBook().size());
	}

	@Test
	public void laterStartReadsTheServersUpdateFile() throws Exception {
		MainActivity first = firstRun();
		// Deleting id 2 makes it a book the store lacks, so the later start has something to add
		// back.
		new DBHelper(first).delete(Const.RESOURSEBOOK, "id=?", new String[] { "2" }); // a book new to the store
		first.finish();
		final MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		final File update = new File(Const.BASEPATH + "updatainfo.xml");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the "updating" dialog closes once the new book list is read
				return update.exists() && !ShadowDialog.getLatestDialog().isShowing();
			}
		});

		UpdataInfo info = ResourceManager.getInstance().getUpdatInfo(update.getPath(), null);
		assertTrue(info.isUpdata());
		assertArrayEquals(new int[] { 1, 3 }, info.getIds());
		assertEquals("云上灯", new DBHelper(later).queryResourseBook(2).getName());
	}

	@Test
	public void storedLoginIsRefreshedFromTheServer() throws Exception {
		SharedPreferencesUtil.putString("user1001", "uid", "13800138000");
		SharedPreferencesUtil.putInt("user1001", "signtype", 1);
		MyApplication.setUserInfo(new UserInfo(1001));
		// The flag is static; setting it false first lets the wait below stand for this start's
		// refresh.
		Const.LOGINSTATUS = false;

		startSplash();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Const.LOGINSTATUS;
			}
		});
		// The name and gold come from the server's answer, and the gold is written to the user's
		// preferences as text.
		assertEquals("书友1001", MyApplication.getUserInfo().name);
		assertEquals("120", SharedPreferencesUtil.getString(SharedPreferencesUtil.getSharedPreferences("user1001"), "gold"));
	}

	/** The first start, until MainActivity has set up the shelf and the store. */
	private MainActivity firstRun() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, startSplash()).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return UserData.getInstance().isInit() && fragment(main, NetBookFragment.class).bookListAdapter != null;
			}
		});
		return main;
	}

	/** Starts the launcher as a user does; it must hand on to MainActivity and close. */
	private Intent startSplash() {
		// Idling the looper runs whatever SplashActivity posts, so by then it has started
		// MainActivity and is finishing.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return next;
	}

	/**
	 * Returns the first attached fragment of the type, iterating a copy of the manager's list, and
	 * fails the test when there is none.
	 */
	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : new ArrayList<>(main.getSupportFragmentManager().getFragments())) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives the condition 15 s; it is checked before any sleep, so a condition that already
		// holds returns at once without idling the looper.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			// Fails the test with timed out once the deadline passes and the condition is still
			// false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
