/*
 * Drives the first-run guide through its three steps and checks where each one appears and what it
 * leaves behind. The test starts MainActivity and closes two guide popups in turn, with the pager
 * moving from item 1 to item 0 between them. It then opens ReadFragment on the first shelved book
 * and taps the page centre to bring up the third step. closeGuide is the shared step: it polls for
 * a showing GuidView, checks that it sits on the given screen's window, taps it away and returns
 * it so the caller can tell steps apart.
 */
package com.jalnerex.readtxt.activity;

import static com.jalnerex.readtxt.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.myview.GuidView;
import com.jalnerex.readtxt.user.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The first-run guide (GuidManager): the shelf and the store on the main screen, then the reader's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FirstRunGuideTest {

	@Test
	public void eachStepShowsOnceOverTheScreenInFront() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.id_viewpager);
		PopupWindow shelf = closeGuide(main.getWindow().getDecorView());
		assertEquals(1, tabs.getCurrentItem());
		// Compares by identity: the latest popup stays the first step until the second is shown,
		// so a new object proves the guide moved on.
		assertTrue(closeGuide(main.getWindow().getDecorView()) != shelf);
		assertEquals(0, tabs.getCurrentItem());
		// The guide flag reads true after the two main-screen steps and false once the reader's
		// step is closed.
		assertTrue(UserData.getInstance().getGuid());

		Intent read = new Intent(main, ReadFragment.class).putExtra("book", new DBHelper(main).findLibraryBook().get(0));
		ReadFragment reader = Robolectric.buildActivity(ReadFragment.class, read).setup().get();
		View page = ((ViewGroup) reader.findViewById(R.id.readlayout)).getChildAt(0);
		// A down and then an up at the same centre point make a plain tap, which is what brings
		// the last guide step up here.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, page.getWidth() / 2, page.getHeight() / 2, 0));
		}
		closeGuide(reader.getWindow().getDecorView());
		assertFalse(UserData.getInstance().getGuid());
	}

	/** Waits for a guide step over the screen, then closes it with a tap, as the user does. */
	private static PopupWindow closeGuide(View screen) throws Exception {
		waitFor(() -> {
			// Advances the looper clock 20 ms per poll, so steps posted with a delay come due as
			// the polls go on.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup instanceof GuidView && popup.isShowing();
		});
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The guide must hang on the window of the screen in front, not on a screen behind it.
		assertSame(screen.getApplicationWindowToken(), guide.getContentView().getApplicationWindowToken());
		guide.getContentView().performClick();
		// The dismissal may be posted, so the looper runs before the popup is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(guide.isShowing());
		return guide;
	}
}
