/*
 * A layout that pops a set of image buttons into view one after another and later drops them out
 * in reverse. setBtns must be called first; it hides every button. count is the shared cursor.
 * showButtons starts at count, and each up step schedules the next one 100 ms later until it
 * reaches the last index. disBtn then walks back down to 0 in 150 ms steps. The delays go through
 * the handler, so every step runs on the thread that built the view.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SettingButtons extends RelativeLayout {
	private ImageButton[] imgBtns;
	private int count = 0;
	private final int ANIM_UP = 1;
	private final int ANIM_DOWN = 2;

	public SettingButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBtns(ImageButton[] imgBtns) {
		this.imgBtns = imgBtns;
		for (int i = 0; i < imgBtns.length; i++) {
			imgBtns[i].setVisibility(View.GONE);
		}
	}

	public void showButtons() {
		upBtnAnim1();
	}

	public void disBtn() {
		downBtnAnim1();
	}

	private void upBtnAnim1() {
		imgBtns[count].setVisibility(View.VISIBLE);
		final ImageButton button = imgBtns[count];
		// The button starts 50 pixels plus its own height below its place and overshoots to a
		// third of its height above it; upBtnAnim2 then settles it. A 90-pixel button goes from
		// 140 to -30, then to 0.
		int distance = button.getHeight() + 50;
		TranslateAnimation anim = new TranslateAnimation(0, 0, distance, -button.getHeight() / 3);
		anim.setFillAfter(true);
		anim.setDuration(200);
		button.startAnimation(anim);
		// count stops at the last index, so after a full show it points at the last button, which
		// is where disBtn begins.
		if (count < imgBtns.length - 1) {
			count++;
			actionTimer(100, ANIM_UP);
		}
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				upBtnAnim2(button);
			}
		});
	}

	private void upBtnAnim2(final ImageButton button) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, -button.getHeight() / 3, 0);
		anim.setFillAfter(true);
		anim.setDuration(50);
		button.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	private void downBtnAnim1() {
		final ImageButton button = imgBtns[count];
		// The button first lifts a third of its height, and downBtnAnim2 then drops it below.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -button.getHeight() / 3);
		anim.setFillAfter(true);
		anim.setDuration(50);
		button.startAnimation(anim);
		// count stops at 0, which leaves it ready for the next showButtons.
		if (count > 0) {
			count--;
			actionTimer(150, ANIM_DOWN);
		}
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				downBtnAnim2(button);
			}
		});
	}

	private void downBtnAnim2(final ImageButton button) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, -button.getHeight() / 3, button.getHeight() + 50);
		anim.setFillAfter(true);
		anim.setDuration(200);
		button.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// GONE takes the fallen button out of layout and touch handling.
				button.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The handler is created when the field is initialised, so it runs its messages on the
	 * constructing thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIM_UP:
				upBtnAnim1();
				break;
			case ANIM_DOWN:
				downBtnAnim1();
				break;
			}
		}
	};

	/**
	 * Each step uses a new Timer, and the task cancels that timer after its single run so the
	 * timer's thread can end.
	 */
	private void actionTimer(int time, final int animId) {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = animId;
				handler.sendMessage(message);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, time);
	}
}
