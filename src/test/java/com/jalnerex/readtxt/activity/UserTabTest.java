/*
 * Exercises the main screen's menu and the user tab through Robolectric, each test starting signed
 * out via UserJobs.start(0, null). openMenu taps the title's settings button and then an item in
 * the latest popup window. userList taps a row of the user tab's list by position. The tests then
 * check the activity or intent that follows. The last test compares java.util.Timer threads before
 * and after two MainActivity lifecycles to check that the tab timers end with the screen.
 */
package com.jalnerex.readtxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.user.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The main menu's settings and about, and the user tab's list: share, feedback, about. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UserTabTest {

	@Test
	public void readerTogglesAreSavedForTheReader() throws Exception {
		// The setting screen is kept as a controller, so the test can end its lifecycle before
		// reading the saved values.
		MainActivity main = UserJobs.start(0, null);
		openMenu(main, R.id.pop_set);
		ActivityController<SettingActivity> setting = UserJobs.nextController(main, SettingActivity.class);
		int[] toggles = { R.id.setting_cb2, R.id.setting_cb3, R.id.setting_cb4, R.id.setting_cb5, R.id.setting_cb6,
				R.id.setting_cb7 };
		// Each of the six toggles is clicked once, and the reloaded flags below must all read
		// false.
		for (int toggle : toggles) {
			setting.get().findViewById(toggle).performClick();
		}
		setting.get().findViewById(R.id.set_back).performClick();
		setting.pause().stop().destroy();

		// createInstance rebuilds UserData with main as context, so the flags checked are the
		// reloaded ones and not the instance the setting screen used.
		UserData.createInstance(main);
		UserData read = UserData.getInstance();
		assertFalse(read.showProgress || read.showSystem || read.showTopMsg || read.animationFlip || read.showPower
				|| read.flipVolumeKey);
	}

	@Test
	public void aboutFromTheMenuAndTheUserTab() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		openMenu(main, R.id.pop_about);
		AboutActivity about = UserJobs.next(main, AboutActivity.class);
		// The layout root is the content frame's first child, and its first child shows the app
		// name; a click on the root closes the screen.
		ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.app_name), ((TextView) page.getChildAt(0)).getText());
		page.performClick();
		assertTrue(about.isFinishing());
		// Row 2 of the user tab's list opens the same AboutActivity.
		userList(main, 2);
		UserJobs.next(main, AboutActivity.class);
	}

	@Test
	public void feedbackNeedsBothFields() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		// Row 1 opens feedback. With only the phone filled, the toast asks for the message; with
		// both fields filled, it reports success and finishes.
		userList(main, 1);
		FeedBackActivity feedback = UserJobs.next(main, FeedBackActivity.class);
		((TextView) feedback.findViewById(R.id.phoneNum)).setText("13700137000");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.editText)).setText("字再大一点");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void shareHandsOnToAndroid() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		// Row 0 starts a chooser wrapping an ACTION_SEND whose text ends with the share address.
		userList(main, 0);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.share.example/share/novel"));
	}

	/** The shelf tab's banner and the user tab's native ad are reloaded by timers (java.util.Timer threads). */
	@Test
	public void theTabsAdTimersEndWithTheMainScreen() throws Exception {
		// Timer threads still alive from earlier tests in the same JVM are recorded, so only those
		// started here are checked.
		Set<Thread> before = timerThreads();
		Run.main().pause().stop().destroy(); // closed with the shelf tab in front
		// A second MainActivity is switched to the user tab, so that tab's ad timer starts as
		// well.
		ActivityController<MainActivity> main = Run.main();
		UserJobs.userTab(main.get());
		main.pause().stop().destroy(); // closed with the user tab in front
		Set<Thread> started = timerThreads();
		started.removeAll(before);
		// Each new timer gets up to one second to end after destroy; any thread still alive then
		// fails the test.
		for (Thread timer : started) {
			timer.join(1000);
			assertFalse(timer.isAlive());
		}
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names an unnamed thread "Timer-" followed by a counter, which is how
			// these threads are picked out.
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	private static void openMenu(MainActivity main, int item) {
		main.findViewById(R.id.title_set).performClick();
		// The menu is a PopupWindow, and the latest one shown is the menu the title button just
		// opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
	}

	/**
	 * performItemClick passes row as both position and id to the listener the user tab set on the
	 * list.
	 */
	private static void userList(MainActivity main, int row) {
		((ListView) UserJobs.userTab(main).getView().findViewById(R.id.fragment_userinfo_lv)).performItemClick(null, row, row);
	}
}
