package com.jalnerex.readtxt.manager;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.myview.GuidView;
import com.jalnerex.readtxt.user.UserData;

/**
 * The first-run guide: steps 1 (the shelf) and 2 (the store) on the main screen, 4 (the reader's menu). Each step
 * shows once, in order, over the activity given by setContext, while UserData says the user is not guided yet;
 * closing a step tells its listener. After the last step the user counts as guided.
 */
public class GuidManager {
	private static final int LAST_STEP = 4;
	private static GuidManager instance;
	private final Application app;
	private Activity context;
	private int shownStep;

	/** One per running application. */
	public static synchronized GuidManager getInstance() {
		if (instance == null || instance.app != MyApplication.getApplication()) {
			instance = new GuidManager(MyApplication.getApplication());
		}
		return instance;
	}

	private GuidManager(Application app) {
		this.app = app;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void exeGuid(final EventListen listen, final int step) {
		int image = imageOf(step);
		if (context == null || context.isFinishing() || image == 0 || step <= shownStep
				|| !UserData.getInstance().getGuid()) {
			return;
		}
		shownStep = step;
		GuidView guid = new GuidView(context, new EventListen() {
			private boolean over;

			@Override
			public void doInOver() {
				// GuidView reports every dismiss; the step is over once.
				if (over) {
					return;
				}
				over = true;
				if (step == LAST_STEP) {
					UserData.getInstance().guided();
				}
				if (listen != null) {
					listen.doInOver();
				}
			}
		});
		guid.setImage(image);
		guid.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private static int imageOf(int step) {
		switch (step) {
		case 1:
			return R.drawable.guid1;
		case 2:
			return R.drawable.guid2;
		case 4:
			return R.drawable.guid4;
		default:
			return 0;
		}
	}
}
