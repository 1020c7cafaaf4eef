import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The launch harness, run only on demand:
 *
 * <pre>
 * mvn -q test -Dtest=Launch -Dprogram=readtxt
 * </pre>
 *
 * It starts the stand-in server and the chosen program from its Application and launcher activity under
 * Robolectric, follows each screen it opens, prints each screen's class and visible texts, and saves a PNG of each
 * under target/screens/. Without -Dprogram (or with another program) it does nothing. Each program is a nested
 * class, because its Application is fixed by @Config.
 */
@RunWith(Enclosed.class)
public class Launch {

	static final String PROGRAM = System.getProperty("program", "");

	/** ReadTxt: MyApplication, SplashActivity, MainActivity (the first-run guide, then its three tabs). */
	@RunWith(RobolectricTestRunner.class)
	@Config(application = com.jalnerex.readtxt.MyApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class ReadTxt {
		@Test
		public void launch() throws Exception {
			if (!"readtxt".equals(PROGRAM)) {
				return;
			}
			StandInServer.start();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Screens screens = new Screens("readtxt");
			Activity main = screens.follow(Robolectric.buildActivity(com.jalnerex.readtxt.activity.SplashActivity.class)
					.setup().get());
			screens.closePopups(main);
			int[] tabs = { com.jalnerex.readtxt.R.id.ll_local, com.jalnerex.readtxt.R.id.ll_netres,
					com.jalnerex.readtxt.R.id.ll_user };
			String[] names = { "shelf", "store", "user" };
			for (int i = 0; i < tabs.length; i++) {
				main.findViewById(tabs[i]).performClick();
				screens.settle(1500, main.getWindow().getDecorView());
				screens.closePopups(main);
				screens.show(main.getClass().getSimpleName() + "-" + names[i], main.getWindow().getDecorView());
			}
			// the store again, each category opened in turn as a user taps it
			main.findViewById(tabs[1]).performClick();
			screens.settle(1500, main.getWindow().getDecorView());
			ViewGroup categories = (ViewGroup) main.findViewById(com.jalnerex.readtxt.R.id.net_readlist);
			for (int i = 0; i < categories.getChildCount(); i++) {
				View toggle = categories.getChildAt(i).findViewById(com.jalnerex.readtxt.R.id.expandable_toggle_button);
				toggle.performClick();
				screens.settle(1000, main.getWindow().getDecorView());
				screens.show(main.getClass().getSimpleName() + "-store-" + ((TextView) toggle).getText(),
						main.getWindow().getDecorView());
			}
		}
	}

	/**
	 * YueKan: YueKan, LoadActivity (the user allows its permissions), SplashActivity, the first start's guide and sex
	 * choice, HomeActivity's four tabs.
	 */
	@RunWith(RobolectricTestRunner.class)
	@Config(application = com.cynezo.yuekan.YueKan.class, qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class YueKan {
		@Test
		public void launch() throws Exception {
			if (!"yuekan".equals(PROGRAM)) {
				return;
			}
			StandInServer.start();
			Screens screens = new Screens("yuekan");
			Activity load = Robolectric.buildActivity(com.cynezo.yuekan.LoadActivity.class).setup().get();
			ShadowActivity.PermissionsRequest request = shadowOf(load).getLastRequestedPermission();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			// the user allows each (0: PERMISSION_GRANTED)
			load.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[request.requestedPermissions.length]);
			Activity guide = screens.follow(load);
			// a first start: the user pages to the guide's end, starts, and picks a sex
			android.support.v4.view.ViewPager pager = find(guide.getWindow().getDecorView(),
					android.support.v4.view.ViewPager.class);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			screens.settle(500, guide.getWindow().getDecorView());
			withText(pager, "立即体验").performClick();
			Activity sex = screens.follow(guide);
			sex.findViewById(com.cynezo.yuekan.R.id.girl).performClick();
			Activity home = screens.follow(sex);
			int[] tabs = { com.cynezo.yuekan.R.id.radioBookShelf, com.cynezo.yuekan.R.id.radioBookStore,
					com.cynezo.yuekan.R.id.radioBookHot, com.cynezo.yuekan.R.id.radioMine };
			String[] names = { "shelf", "store", "hot", "mine" };
			for (int i = 0; i < tabs.length; i++) {
				home.findViewById(tabs[i]).performClick();
				screens.settle(2000, home.getWindow().getDecorView());
				screens.show(home.getClass().getSimpleName() + "-" + names[i], home.getWindow().getDecorView());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Follows, prints and saves the screens of one run. */
	static class Screens {
		private final String program;
		private final File dir = new File("target/screens");
		private int count;

		Screens(String program) {
			this.program = program;
			dir.mkdirs();
		}

		/**
		 * Shows the activity, then each activity it starts, as long as one is started; returns the last one.
		 */
		Activity follow(Activity activity) throws Exception {
			while (true) {
				settle(3000, activity.getWindow().getDecorView());
				show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null || next.getComponent() == null) {
					return activity;
				}
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
			}
		}

		/** Shows and closes (as a tap would) each popup the screen opens, e.g. the guide's steps. */
		void closePopups(Activity activity) throws Exception {
			for (int i = 0; i < 10; i++) {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (popup == null || !popup.isShowing()) {
					return;
				}
				show(activity.getClass().getSimpleName() + "-popup", popup.getContentView().getRootView());
				popup.getContentView().performClick();
				if (popup.isShowing()) {
					popup.dismiss();
				}
				settle(1000, activity.getWindow().getDecorView());
			}
		}

		/**
		 * Lets posted work, animations and the server's answers run for about the given time. Scrolling views move
		 * only while drawn, so the screen is drawn (off screen) as it goes, as a device would.
		 */
		void settle(long millis, View root) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			Canvas scratch = null;
			do {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				if (root.getWidth() > 0 && root.getHeight() > 0) {
					if (scratch == null) {
						scratch = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
					}
					root.draw(scratch);
				}
			} while (System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}

		/** Prints the screen's name and visible texts and saves it as a PNG. */
		void show(String name, View root) throws Exception {
			List<String> texts = new ArrayList<>();
			collectTexts(root, texts);
			String file = String.format("%s-%02d-%s.png", program, ++count, name);
			System.out.println("== " + name + "  (" + file + ")");
			System.out.println("   texts: " + texts);
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				int w = root.getResources().getDisplayMetrics().widthPixels;
				int h = root.getResources().getDisplayMetrics().heightPixels;
				root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			root.draw(new Canvas(bitmap));
			OutputStream out = new FileOutputStream(new File(dir, file));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		}

		private static void collectTexts(View view, List<String> texts) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
				CharSequence text = ((TextView) view).getText();
				if (text != null && text.toString().trim().length() > 0) {
					texts.add(text.toString().trim().replace('\n', ' '));
				}
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					collectTexts(group.getChildAt(i), texts);
				}
			}
		}
	}
}
