/*
 * Replays on PageWidget what the reader does for a forward tap, then checks the widget's
 * auto-reading timer, with Robolectric drawing natively. In the first test a BookPageFactory
 * paints the current page into one bitmap, advances with nextPage and paints the following page
 * into the other bitmap, and the widget is handed both. Drawing the widget starts its turn, and
 * the PageAnimOver callback fires only once the main looper's clock has run on. The second test
 * turns pages by the looper's clock alone, with no drawing.
 */
package com.jalnerex.readtxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.user.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageWidgetTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void touchOnTheRightTurnsToTheNextPage() throws IOException {
		UserData.createInstance(activity);
		UserData.getInstance().animType = 1;
		int w = 480;
		int h = 800;
		final BookPageFactory factory = new BookPageFactory(w, h);
		factory.openLocalbook(new LibraryBook(-1, "book", BookPageFactoryTest.write(folder.newFile(), "UTF-8", "\n").getPath()),
				activity, null);
		Bitmap cur = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap next = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Canvas curCanvas = new Canvas(cur);
		Canvas nextCanvas = new Canvas(next);
		PageWidget widget = new PageWidget(activity, w, h);
		widget.layout(0, 0, w, h);
		widget.setBitmaps(cur, next);
		// A one-slot array, so the anonymous callback can count the finished turns.
		final int[] turns = { 0 };
		widget.setAnimOver(new PageAnimOver() {
			@Override
			public void animEnd() {
				turns[0]++;
				factory.onDraw(curCanvas);
			}
		});
		// End offset of the first page. Once the turn is over, the factory's begin must equal it,
		// which shows exactly one page went by.
		int firstEnd = factory.getM_mbBufEnd();

		// ReadFragment.onTouch on a tap outside the middle: corner, repareNext, then the widget
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w - 40, h - 40, 0);
		widget.calcCornerXY(up.getX(), up.getY());
		// A tap near the bottom right gives a forward turn, so the widget is not dragging to the
		// right.
		assertFalse(widget.DragToRight());
		// Order matters here: the current page is painted before nextPage moves the factory, then
		// the next page is painted into the other bitmap, and only then are both handed to the
		// widget.
		factory.onDraw(curCanvas);
		factory.nextPage();
		factory.onDraw(nextCanvas);
		widget.setBitmaps(cur, next);
		assertTrue(widget.doTouchEvent(up));

		assertEquals(0, turns[0]);
		widget.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, turns[0]);
		assertEquals(firstEnd, factory.getM_mbBufBegin());
		// The callback repainted the current bitmap from the advanced factory, so it now holds the
		// same page as the second bitmap.
		assertTrue(cur.sameAs(next));
	}

	@Test
	public void autoReadTurnsEachIntervalAndHoldsWhilePaused() {
		PageWidget widget = new PageWidget(activity, 480, 800);
		final int[] turns = { 0 };
		widget.startAuto(3, new PageAnimOver() {
			@Override
			public void animEnd() {
				turns[0]++;
			}
		});
		// With an interval of 3, 3.5 seconds of clock give exactly one turn. While paused, ten
		// more seconds give none, yet the auto state stays on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(1, turns[0]);
		widget.pauseAuto();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, turns[0]);
		assertTrue(widget.getAutoState());
		widget.restartAuto(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, turns[0]);
		widget.stopAuto();
		assertFalse(widget.getAutoState());
	}
}
