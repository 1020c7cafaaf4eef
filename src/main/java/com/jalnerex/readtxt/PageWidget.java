package com.jalnerex.readtxt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalnerex.readtxt.user.UserData;

/**
 * Shows the current page bitmap and turns it to the next one (or back to the previous one) with
 * the animation the reader's settings name. In auto-read a line sweeps down the screen, showing
 * the current bitmap above it and the next one below, and at the bottom the listener turns the page.
 */
public class PageWidget extends View {

	// UserData.animType, the page_anim1..4 buttons of the settings panel
	private static final int ANIM_CURL = 1;// the page folds back from its corner
	private static final int ANIM_COVER = 2;// the page slides off over the next one
	private static final int ANIM_SLIDE = 3;// both pages slide together
	private static final int ANIM_NONE = 4;// the next page at once

	private static final long TURN_MILLIS = 600;// a whole turn
	private static final long AUTO_FRAME = 40;

	/** false while the reader's panels are open: the page stands still. */
	public boolean canDraw = true;

	private final int mWidth;
	private final int mHeight;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;

	private float mCornerX;
	private float mCornerY;
	private boolean mTurning = false;
	private float mProgress = 0;// 0: the front page lies flat, 1: it is turned away
	private int mAnim = ANIM_COVER;
	private ValueAnimator mAnimator;
	private PageAnimOver mAnimOver;

	private boolean mAuto = false;
	private boolean mAutoPaused = false;
	private int mAutoTime;
	private long mAutoStart;
	private float mAutoFraction;
	private PageAnimOver mAutoOver;
	private final Handler mHandler = new Handler();

	private final Paint mShadowPaint = new Paint();
	private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageWidget(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mCornerX = width;
		mCornerY = height;
		mEdgePaint.setStyle(Paint.Style.STROKE);
		mEdgePaint.setStrokeWidth(2);
		mEdgePaint.setColor(0x44000000);
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	public void setAnimOver(PageAnimOver animOver) {
		mAnimOver = animOver;
	}

	// ---- turning by touch ----

	/** Takes the corner nearest to the touch: the left half turns back, the right half on. */
	public void calcCornerXY(float x, float y) {
		mCornerX = x <= mWidth / 2f ? 0 : mWidth;
		mCornerY = y <= mHeight / 2f ? 0 : mHeight;
	}

	/** Whether the turn goes back to the previous page. */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	/** The page follows a moving finger and finishes its turn when the finger lifts. */
	public boolean doTouchEvent(MotionEvent event) {
		float progress = progressAt(event.getX());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				stopAnimator();
				mAnim = turnAnim();
				mTurning = true;
				mProgress = progress;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				startTurn(progress);
				break;
		}
		return true;
	}

	/** Turns the page as if the finger had lifted at (x, y). */
	public void startPage(int x, int y) {
		startTurn(progressAt(x));
	}

	/** Stops a turn where it is; the listener is not told. */
	public void abortAnimation() {
		stopAnimator();
		mTurning = false;
		invalidate();
	}

	private float progressAt(float x) {
		return Math.max(0f, Math.min(1f, 1f - x / mWidth));
	}

	private int turnAnim() {
		UserData data = UserData.getInstance();
		if (!data.animationFlip) {
			return ANIM_NONE;
		}
		return data.animType >= ANIM_CURL && data.animType <= ANIM_NONE ? data.animType : ANIM_COVER;
	}

	private void startTurn(float from) {
		stopAnimator();
		mAnim = turnAnim();
		mTurning = true;
		mProgress = from;
		float to = DragToRight() ? 0f : 1f;
		if (mAnim == ANIM_NONE || from == to) {
			endTurn();
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration((long) (TURN_MILLIS * Math.abs(to - from)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) {
					endTurn();
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void stopAnimator() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
	}

	private void endTurn() {
		mAnimator = null;
		mTurning = false;
		invalidate();
		if (mAnimOver != null) {
			mAnimOver.animEnd();
		}
	}

	// ---- auto-read ----

	private final Runnable mAutoTick = new Runnable() {
		@Override
		public void run() {
			if (!mAuto || mAutoPaused) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			mAutoFraction = (now - mAutoStart) / (mAutoTime * 1000f);
			if (mAutoFraction >= 1) {
				mAutoStart = now;
				mAutoFraction = 0;
				if (mAutoOver != null) {
					mAutoOver.animEnd();
				}
			}
			invalidate();
			if (mAuto && !mAutoPaused) {
				mHandler.postDelayed(this, AUTO_FRAME);
			}
		}
	};

	/** Turns a page every time seconds, telling the listener at each turn. */
	public void startAuto(int time, PageAnimOver animOver) {
		abortAnimation();
		mAutoOver = animOver;
		mAutoTime = Math.max(1, time);
		mAuto = true;
		mAutoPaused = false;
		mAutoFraction = 0;
		mAutoStart = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(mAutoTick);
		mHandler.postDelayed(mAutoTick, AUTO_FRAME);
	}

	/** Holds auto-read where it is; it stays on (getAutoState) until stopAuto. */
	public void pauseAuto() {
		if (mAuto && !mAutoPaused) {
			mAutoPaused = true;
			mHandler.removeCallbacks(mAutoTick);
			mAutoFraction = Math.min(1f, (SystemClock.uptimeMillis() - mAutoStart) / (mAutoTime * 1000f));
			invalidate();
		}
	}

	/** Goes on from where auto-read was held, at time seconds a page. */
	public void restartAuto(int time) {
		if (!mAuto) {
			return;
		}
		mAutoTime = Math.max(1, time);
		mAutoPaused = false;
		mAutoStart = SystemClock.uptimeMillis() - (long) (mAutoFraction * mAutoTime * 1000);
		mHandler.removeCallbacks(mAutoTick);
		mHandler.postDelayed(mAutoTick, AUTO_FRAME);
	}

	public void stopAuto() {
		mAuto = false;
		mAutoPaused = false;
		mHandler.removeCallbacks(mAutoTick);
		invalidate();
	}

	public boolean getAutoState() {
		return mAuto;
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null || mNextPageBitmap == null) {
			return;
		}
		if (mAuto) {
			drawAuto(canvas);
			return;
		}
		if (!mTurning || !canDraw) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		// Turning back, the previous page (next bitmap) comes back over the current one.
		Bitmap front = DragToRight() ? mNextPageBitmap : mCurPageBitmap;
		Bitmap back = DragToRight() ? mCurPageBitmap : mNextPageBitmap;
		switch (mAnim) {
			case ANIM_CURL:
				drawCurl(canvas, front, back);
				break;
			case ANIM_SLIDE:
				canvas.drawBitmap(back, mWidth - mProgress * mWidth, 0, null);
				canvas.drawBitmap(front, -mProgress * mWidth, 0, null);
				break;
			default:
				canvas.drawBitmap(back, 0, 0, null);
				canvas.drawBitmap(front, -mProgress * mWidth, 0, null);
				drawShadow(canvas, mWidth - mProgress * mWidth);
				break;
		}
	}

	/** A shadow cast to the right of the edge at x. */
	private void drawShadow(Canvas canvas, float x) {
		float w = mWidth / 30f;
		mShadowPaint.setShader(new LinearGradient(x, 0, x + w, 0, 0x55000000, 0, Shader.TileMode.CLAMP));
		canvas.drawRect(x, 0, x + w, mHeight, mShadowPaint);
	}

	private void drawAuto(Canvas canvas) {
		float y = mHeight * Math.min(1f, mAutoFraction);
		canvas.save();
		canvas.clipRect(0, 0, mWidth, y);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		canvas.restore();
		canvas.save();
		canvas.clipRect(0, y, mWidth, mHeight);
		canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		canvas.restore();
		mShadowPaint.setShader(new LinearGradient(0, y, 0, y + mHeight / 120f, 0x33000000, 0, Shader.TileMode.CLAMP));
		canvas.drawRect(0, y, mWidth, y + mHeight / 120f, mShadowPaint);
	}

	/**
	 * The front page folds back from its right corner: the corner lands at (tx, ty) and the fold
	 * is the line halfway between it and the corner. The folded part shows its back, the page
	 * mirrored and faded; behind it the back page shows.
	 */
	private void drawCurl(Canvas canvas, Bitmap front, Bitmap back) {
		float cy = mCornerY == 0 ? 0 : mHeight;
		float tx = mWidth - 2 * mWidth * mProgress;
		float ty = cy + (cy == 0 ? 1 : -1) * mHeight * 0.2f * (float) Math.sin(Math.PI * mProgress);
		float nx = mWidth - tx;
		float ny = cy - ty;
		float len = (float) Math.hypot(nx, ny);
		if (len < 1) {
			canvas.drawBitmap(front, 0, 0, null);
			return;
		}
		nx /= len;
		ny /= len;
		float mx = (mWidth + tx) / 2;
		float my = (cy + ty) / 2;
		Path turned = halfPage(mx, my, nx, ny);

		canvas.save();
		canvas.clipPath(halfPage(mx, my, -nx, -ny));
		canvas.drawBitmap(front, 0, 0, null);
		canvas.restore();

		canvas.save();
		canvas.clipPath(turned);
		canvas.drawBitmap(back, 0, 0, null);
		canvas.restore();

		// the back of the folded part: the front page reflected across the fold
		float d = mx * nx + my * ny;
		Matrix mirror = new Matrix();
		mirror.setValues(new float[] { 1 - 2 * nx * nx, -2 * nx * ny, 2 * d * nx,
				-2 * nx * ny, 1 - 2 * ny * ny, 2 * d * ny, 0, 0, 1 });
		Path flap = new Path();
		turned.transform(mirror, flap);
		canvas.save();
		canvas.clipPath(flap);
		canvas.drawBitmap(front, mirror, null);
		canvas.drawColor(0xb0ffffff);
		canvas.restore();
		canvas.drawPath(flap, mEdgePaint);
	}

	/** The part of the page on the side of the line through (mx, my) that (nx, ny) points to. */
	private Path halfPage(float mx, float my, float nx, float ny) {
		float[] xs = { 0, mWidth, mWidth, 0 };
		float[] ys = { 0, 0, mHeight, mHeight };
		Path path = new Path();
		boolean first = true;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			float di = (xs[i] - mx) * nx + (ys[i] - my) * ny;
			float dj = (xs[j] - mx) * nx + (ys[j] - my) * ny;
			if (di >= 0) {
				first = addPoint(path, first, xs[i], ys[i]);
			}
			if ((di >= 0) != (dj >= 0)) {
				float t = di / (di - dj);
				first = addPoint(path, first, xs[i] + t * (xs[j] - xs[i]), ys[i] + t * (ys[j] - ys[i]));
			}
		}
		path.close();
		return path;
	}

	private boolean addPoint(Path path, boolean first, float x, float y) {
		if (first) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
		return false;
	}
}
