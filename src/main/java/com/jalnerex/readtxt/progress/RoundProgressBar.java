package com.jalnerex.readtxt.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A book's download on the shelf: a ring filled to the progress (0..100), with "||" while it downloads (state 0,
 * tap to pause) or a triangle while it is paused (state 1, tap to go on). Hidden until the shelf finds a download.
 */
public class RoundProgressBar extends View {
	public static final int STATE_DOWNING = 0;
	public static final int STATE_PAUSE = 1;

	private int progress;
	private int state = STATE_DOWNING;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(INVISIBLE);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		postInvalidate();
	}

	/** May be called from the download thread. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float ring = size / 10f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - ring;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(160, 0, 0, 0));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.rgb(255, 140, 0));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		float m = r / 2.5f;
		if (state == STATE_DOWNING) {
			canvas.drawRect(cx - m, cy - m, cx - m / 3, cy + m, paint);
			canvas.drawRect(cx + m / 3, cy - m, cx + m, cy + m, paint);
		} else {
			Path play = new Path();
			play.moveTo(cx - m * 0.7f, cy - m);
			play.lineTo(cx + m, cy);
			play.lineTo(cx - m * 0.7f, cy + m);
			play.close();
			canvas.drawPath(play, paint);
		}
	}
}
