package com.jalnerex.readtxt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.tabfragment.NetBookFragment;
import com.jalnerex.readtxt.user.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import standin.server.StandInServer;

/** The shelf and store job tests' way in (MainActivity's first run, as in StartTest) and what they read off screens. */
final class Run {

	private Run() {
	}

	/** MainActivity's first run, until the shelf and the store are set up. */
	static ActivityController<MainActivity> main() throws Exception {
		StandInServer.start();
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		StartTest.waitFor(() -> UserData.getInstance().isInit()
				&& fragment(main.get(), NetBookFragment.class).bookListAdapter != null);
		return main;
	}

	static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : new ArrayList<>(main.getSupportFragmentManager().getFragments())) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The text of a row's TextView as the adapter makes it. */
	static String text(Adapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	/** The row of FileListActivity's list whose name is the given one. */
	static int row(Adapter files, String name) {
		for (int i = 0; i < files.getCount(); i++) {
			if (name.equals(((Map<?, ?>) files.getItem(i)).get("name"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The popup window shown last. */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	static String shelfTitle(Adapter shelf, int position) {
		return text(shelf, position, R.id.ItemTitle1);
	}
}
