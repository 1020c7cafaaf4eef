/*
 * A container that drags a panel in from the right edge of the screen. setLayout must be called
 * first, to supply the panel and the fling threshold. isShow records whether the panel is open.
 * While the panel is open, the container intercepts touches and moves the panel with horizontal
 * drags. On release it either animates the panel off screen with closeMenu or snaps it fully open
 * with showMenu, depending on how far it was dragged. openMenu places the panel open at once, with
 * no animation.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnerex.readtxt.initconst.Const;

public class MyRelativeLayout extends RelativeLayout {
	Context context;
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	LinearLayout layout;
	private int minVelocity;
	public void setLayout(LinearLayout layout,Context context) {
		this.layout=layout;
		this.context=context;
		// This is the system's minimum fling speed, which onInterceptTouchEvent compares against
		// the tracked x velocity.
		minVelocity=ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}
	float end_x;
	boolean isShow=false;
	private VelocityTracker mVelocityTracker;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			end_x=event.getX();
			break;
		case MotionEvent.ACTION_UP :
			int distance=layout.getLeft();
			// The panel closes once more than half of it is past the right edge. For example, with
			// a 1080-pixel screen and a 400-pixel panel, a left edge above 880 closes it and
			// anything else opens it.
			if(distance>Const.ScreenWidth-layout.getWidth()/2) {
				closeMenu();
			}
			else {
				showMenu();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(isShow) {
				// dx is measured from the last x where the panel moved, not from where the touch
				// went down.
				int dx=(int)((int)event.getX()-end_x);
				int l=layout.getLeft()+dx;
				int r=layout.getRight()+dx;
				// The panel only moves while its left edge stays right of the fully open position,
				// so it cannot be dragged further left than open. With a 1080-pixel screen and a
				// 400-pixel panel, l must be above 680.
				if(l>Const.ScreenWidth-layout.getWidth()) {
					layout.layout(l, layout.getTop(),
							r, layout.getBottom());
					layout.postInvalidate();
					// end_x only advances when the panel actually moves, so a refused step adds to
					// the next dx.
					end_x=event.getX();
				}
			}
		default :break;
		}
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		createVelocityTracker();
		mVelocityTracker.addMovement(ev);
		mVelocityTracker.computeCurrentVelocity(100);
		float speedx=mVelocityTracker.getXVelocity();
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN : 
			end_x=ev.getX();
			// When the panel is open, the container claims the gesture from the down event, so
			// onTouchEvent handles the drag.
			if(isShow) return true;
			break;
		case MotionEvent.ACTION_MOVE :
			// While the panel is open, a fast leftward swipe is not intercepted and goes on to the
			// children.
			if(isShow&&speedx<-minVelocity) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	private void createVelocityTracker() {
		if(mVelocityTracker==null) {
			mVelocityTracker=VelocityTracker.obtain();
		}
	}
	public void closeMenu(){
		int l=layout.getLeft();
		long distance=Const.ScreenWidth-l;
		// The animation only moves the panel's drawing. Its duration equals the distance in
		// pixels, at 1 ms per pixel, so a 300-pixel move takes 300 ms.
		TranslateAnimation anim = new TranslateAnimation(0, distance, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(Math.abs(distance));
		layout.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// After the animation, the panel's real bounds are moved to just past the right
				// edge. Otherwise the panel would keep its old hit area while fillAfter draws it
				// elsewhere.
				layout.clearAnimation();
				layout.layout(Const.ScreenWidth, layout.getTop(),
						Const.ScreenWidth + layout.getWidth(), layout.getBottom());
				layout.postInvalidate();
				isShow = false;
			}
		});
	}
	public void showMenu(){
			int l=layout.getLeft();
			// This is the offset to the fully open left edge; it is negative when the panel has to
			// move left.
			long distance=Const.ScreenWidth-layout.getWidth()-l;
			TranslateAnimation anim = new TranslateAnimation(0, distance, 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(Math.abs(distance));
			layout.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					layout.layout(Const.ScreenWidth - layout.getWidth(), layout.getTop(),
							Const.ScreenWidth, layout.getBottom());
					layout.clearAnimation();
					layout.postInvalidate();
					isShow = true;
				}
			});
	}
	public void openMenu(){
		// The panel jumps straight to the open position with no animation.
		isShow=true;
		layout.layout(Const.ScreenWidth - layout.getWidth(), layout.getTop(),
				Const.ScreenWidth, layout.getBottom());
	}
}
