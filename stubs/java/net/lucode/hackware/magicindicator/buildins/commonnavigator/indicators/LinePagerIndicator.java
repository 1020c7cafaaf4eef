/*
 * Stand-in for MagicIndicator's line marker
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator), part of a small
 * working replacement of the MagicIndicator library written from YueKan's RankingListActivity. It draws a rounded
 * line at the bottom, under the selected title: as wide as the title, or lineWidth wide and centred in MODE_EXACTLY.
 * While the pager scrolls, its left end follows the start interpolator and its right end the end interpolator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Places and colours its line from the pager's scroll events, over title bounds the navigator
 * supplies. While the pager scrolls, it keeps the current page's colour from colors unchanged. The
 * library's LinePagerIndicator instead blends the current and next colours by the scroll offset.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

	/** The line is lineWidth wide, centred under the title. */
	public static final int MODE_EXACTLY = 2;

	private int mode;
	private float lineHeight;
	private float lineWidth;
	private float roundRadius;
	private Interpolator startInterpolator = new LinearInterpolator();
	private Interpolator endInterpolator = new LinearInterpolator();
	private Integer[] colors = new Integer[0];
	private List<Rect> titles = new ArrayList<>();
	private int scrollState;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF line = new RectF();

	public LinePagerIndicator(Context context) {
		super(context);
		lineHeight = 3 * context.getResources().getDisplayMetrics().density;
		lineWidth = 10 * context.getResources().getDisplayMetrics().density;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setRoundRadius(float roundRadius) {
		this.roundRadius = roundRadius;
	}

	public void setStartInterpolator(Interpolator startInterpolator) {
		this.startInterpolator = startInterpolator;
	}

	public void setEndInterpolator(Interpolator endInterpolator) {
		this.endInterpolator = endInterpolator;
	}

	public void setColors(Integer... colors) {
		this.colors = colors;
	}

	@Override
	public void onPositionDataProvide(List<Rect> titleBounds) {
		titles = titleBounds;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (titles.isEmpty()) {
			return;
		}
		int current = Math.min(position, titles.size() - 1);
		int next = Math.min(position + 1, titles.size() - 1);
		float fromLeft = left(current);
		float fromRight = right(current);
		line.left = fromLeft + (left(next) - fromLeft) * startInterpolator.getInterpolation(positionOffset);
		line.right = fromRight + (right(next) - fromRight) * endInterpolator.getInterpolation(positionOffset);
		line.top = getHeight() - lineHeight;
		line.bottom = getHeight();
		if (colors.length > 0) {
			paint.setColor(colors[current % colors.length]);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			onPageScrolled(position, 0f, 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
	}

	private float left(int index) {
		Rect title = titles.get(index);
		return mode == MODE_EXACTLY ? title.exactCenterX() - lineWidth / 2 : title.left;
	}

	private float right(int index) {
		Rect title = titles.get(index);
		return mode == MODE_EXACTLY ? title.exactCenterX() + lineWidth / 2 : title.right;
	}
}
