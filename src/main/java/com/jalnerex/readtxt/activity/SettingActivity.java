/*
 * Shows six reading options as on/off image buttons, each tied to a boolean on the shared UserData
 * instance. initViews sizes the labels, draws each button from its flag through setCheckById, and
 * makes the activity the click handler. A click flips the flag and redraws that button; for every
 * option except animation flip it also reports an analytics event. Changes stay in memory on
 * UserData until onDestroy calls saveData.
 */
package com.jalnerex.readtxt.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ImageUitl;
import com.jalnerex.readtxt.util.Tools;

public class SettingActivity extends  BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView adds content, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initViews();
	}
	
	/**
	 *  初始化各个view
	 */
	private void initViews() {
		
		// getFontSize(23) is applied as pixels.
		int size =23;
		{
			((TextView)findViewById(R.id.set_text2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
			((TextView)findViewById(R.id.set_text3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
			((TextView)findViewById(R.id.set_text4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
			((TextView)findViewById(R.id.set_text5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
			((TextView)findViewById(R.id.set_text6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
			((TextView)findViewById(R.id.set_text7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(size));
		}
		
		{
			// Each button's starting image comes from the flag's current value, so the screen
			// matches whatever UserData holds when it opens.
			setCheckById(R.id.setting_cb2, UserData.getInstance().showProgress);
			setCheckById(R.id.setting_cb3, UserData.getInstance().showSystem);
			setCheckById(R.id.setting_cb4, UserData.getInstance().showTopMsg);
			setCheckById(R.id.setting_cb5, UserData.getInstance().animationFlip);
			setCheckById(R.id.setting_cb6, UserData.getInstance().showPower);
			setCheckById(R.id.setting_cb7, UserData.getInstance().flipVolumeKey);
			((ImageButton)findViewById(R.id.setting_cb2)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.setting_cb3)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.setting_cb4)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.setting_cb5)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.setting_cb6)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.setting_cb7)).setOnClickListener(this);
		}
		
		{
			// Back only closes the screen; the settings are saved in onDestroy.
			findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flags toggled here are written out only at this point, so they are persisted once the
		// activity is destroyed rather than on each click.
		UserData.getInstance().saveData();
	}
	
	/**
	 * Picks set_on or set_off for the button with the given id; the same call handles the first
	 * drawing and every toggle.
	 */
	private void setCheckById(int id,boolean isChecked){
		ImageButton imageButton = (ImageButton)findViewById(id);
		if(isChecked){
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.set_on));
		}else{
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.set_off));
		}
	}
	/**
	 * Each case flips one flag and redraws the clicked button from the new value; for example,
	 * showProgress true becomes false and the button switches to set_off. The setting_cb5 case
	 * reports no event, and the other five report Const.SZ_1 through SZ_5 in order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.setting_cb2):{
			Tools.reportEvent(this, Const.SZ_1);
			UserData.getInstance().showProgress = !UserData.getInstance().showProgress;
			setCheckById(v.getId(), UserData.getInstance().showProgress);
			break;
		}
		case (R.id.setting_cb3):{
			Tools.reportEvent(this, Const.SZ_2);
			UserData.getInstance().showSystem = !UserData.getInstance().showSystem;
			setCheckById(v.getId(), UserData.getInstance().showSystem);
			break;
		}
		case (R.id.setting_cb4):{
			Tools.reportEvent(this, Const.SZ_3);
			UserData.getInstance().showTopMsg = !UserData.getInstance().showTopMsg;
			setCheckById(v.getId(), UserData.getInstance().showTopMsg);
			break;	
		}
		case (R.id.setting_cb5):{
			UserData.getInstance().animationFlip = !UserData.getInstance().animationFlip;
			setCheckById(v.getId(), UserData.getInstance().animationFlip);
			break;
		}
		case (R.id.setting_cb6):{
			Tools.reportEvent(this, Const.SZ_4);
			UserData.getInstance().showPower = !UserData.getInstance().showPower;
			setCheckById(v.getId(), UserData.getInstance().showPower);
			break;
		}
		case (R.id.setting_cb7):{
			Tools.reportEvent(this, Const.SZ_5);
			UserData.getInstance().flipVolumeKey = !UserData.getInstance().flipVolumeKey;
			setCheckById(v.getId(), UserData.getInstance().flipVolumeKey);
			break;
		}
		}
	}
	
}
