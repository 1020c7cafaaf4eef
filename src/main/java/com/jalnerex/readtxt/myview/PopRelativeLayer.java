/*
 * A relative layout that holds three panels: one at the top, one at the bottom, and a middle one
 * stacked just above the bottom panel. It animates them in and out. isAniming keeps bottom and
 * middle animations from overlapping: openDown slides the bottom panel up, and when that ends it
 * runs openMiddle, which grows the middle panel upward and then calls the action. isUp records
 * whether the bottom panel is open. The top panel's animations only read isAniming and never set
 * it.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.jalnerex.readtxt.fragment.AnimAction;
import com.jalnerex.readtxt.initconst.Const;

public class PopRelativeLayer extends RelativeLayout {
	RelativeLayout.LayoutParams behindParamsUp,behindParamsDown,behindParamsMiddle;
	private boolean isAniming=false;
	private View upView,downView,middleView;
	public boolean isUp;
	public View getDownView() {
		return downView;
	}
	public PopRelativeLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setUpView(View v){
		behindParamsUp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		behindParamsUp.addRule(ALIGN_PARENT_TOP);
		upView=v;
		this.addView(upView,behindParamsUp);
	}
	public void setDownView(View v){
		behindParamsDown=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		behindParamsDown.addRule(ALIGN_PARENT_BOTTOM);
		downView=v;
		this.addView(downView,behindParamsDown);
	}
	public void setMiddleView(View v){
		behindParamsMiddle=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The middle panel is placed above the bottom panel's id, so setDownView must be called
		// first, with a view that has an id.
		behindParamsMiddle.addRule(RelativeLayout.ABOVE,downView.getId());
		middleView=v;
		this.addView(middleView, behindParamsMiddle);
	}
	public void openUp(final AnimAction action){
		if(!isAniming){
			// The top panel starts a fifth of the screen height above its place and slides down in
			// 100 ms; on a 1920-pixel screen that is 384 pixels.
			int distance=-Const.ScreenHight/5;
			TranslateAnimation anim=new TranslateAnimation(0, 0, distance, 0);
			anim.setFillAfter(true);
			anim.setDuration(100);
			upView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {				
				}			
				@Override
				public void onAnimationRepeat(Animation animation) {
				}			
				@Override
				public void onAnimationEnd(Animation animation) {	
					if(action!=null){
						action.actionOnEnd();
					}
				}
			});
		}
	}
	public void closeUp(final AnimAction action){
		if(!isAniming){
			// The top panel slides up by its own height, so it ends fully off the top, and
			// fillAfter keeps it drawn there.
			int distance=-upView.getHeight();
			TranslateAnimation anim=new TranslateAnimation(0, 0, 0, distance);
			anim.setFillAfter(true);
			anim.setDuration(100);
			upView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {				
				}			
				@Override
				public void onAnimationRepeat(Animation animation) {
				}			
				@Override
				public void onAnimationEnd(Animation animation) {	
					if(action!=null){
						action.actionOnEnd();
					}
				}
			});
		}
	}
	public void openDown(final AnimAction action){
		if(!isAniming){
			isAniming=true;
			// isUp is set when the opening starts, not when it ends.
			isUp=true;
			// The middle panel is hidden here so it does not show before its own grow animation.
			middleView.setVisibility(View.INVISIBLE);
			// The bottom panel starts a quarter of the screen height below its place and slides
			// up.
			int distance=Const.ScreenHight / 4;
			TranslateAnimation anim = new TranslateAnimation(0, 0, distance, 0);
			anim.setFillAfter(true);
			anim.setDuration(100);
			downView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// isAniming is cleared before openMiddle is called, because openMiddle returns
					// without doing anything while it is set.
					isAniming=false;
					openMiddle(action);
				}
			});
		}
	}
	public void closeDown(final AnimAction action){
		if(!isAniming){
			isAniming=true;
			int distance=downView.getHeight();
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, distance);
			anim.setFillAfter(true);
			anim.setDuration(100);
			downView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					isAniming=false;
					isUp=false;
					if(action!=null){
						action.actionOnEnd();
					}
				}
			});
		}
	}
	public void openMiddle(final AnimAction action){
		if(!isAniming){
			isAniming=true;
			// The y scale goes from 0 to 1 around a pivot at the panel's bottom edge, so the panel
			// grows upward. The duration is height/4 ms, so a 400-pixel panel takes 100 ms.
			ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0,
					middleView.getHeight());
			anim.setFillAfter(true);
			anim.setDuration(middleView.getHeight()/4);
			middleView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The panel is made visible only when the scale starts from zero, so it never
					// flashes at full size.
					middleView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isAniming=false;
					if(action!=null){
						action.actionOnEnd();
					}
				}
			});
		}		
	}
	public void closeMiddle(final AnimAction action){
		if(!isAniming){
			isAniming=true;
			ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0,
					middleView.getHeight());
			anim.setFillAfter(true);
			anim.setDuration(middleView.getHeight()/4);
			middleView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isAniming=false;
					// The panel is made invisible once it has shrunk to nothing, which keeps it
					// hidden and hidden for the next openMiddle.
					middleView.setVisibility(View.INVISIBLE);
					if(action!=null){
						action.actionOnEnd();
					}
				}
			});
		}
	}
	/**
	 * This only closes the middle panel; any follow-up belongs in the action, which runs when the
	 * close ends.
	 */
	public void changeMiddle(final AnimAction action){
		closeMiddle(action);
	}
}
