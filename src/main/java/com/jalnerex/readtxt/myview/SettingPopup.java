/*
 * A focusable popup menu with four image buttons that all report clicks to the one listener the
 * caller passes in. It is a third of the screen wide, and its height keeps a 167:257
 * width-to-height ratio. It uses the AnimTools style for showing and hiding and has a fully
 * transparent background.
 */
package com.jalnerex.readtxt.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;

public class SettingPopup extends PopupWindow {
	private View mMenuView;
	private ImageButton btn_in, btn_manager, btn_set, btn_about;

	public SettingPopup(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.local_pop, null);
		btn_in = (ImageButton) mMenuView
				.findViewById(R.id.pop_putin);
		btn_manager = (ImageButton) mMenuView
				.findViewById(R.id.pop_manager);
		btn_set = (ImageButton) mMenuView
				.findViewById(R.id.pop_set);
		btn_about = (ImageButton) mMenuView
				.findViewById(R.id.pop_about);
		btn_in.setOnClickListener(itemsOnClick);
		btn_manager.setOnClickListener(itemsOnClick);
		btn_set.setOnClickListener(itemsOnClick);
		btn_about.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this
				.setWidth(Const.ScreenWidth / 3);
		this
				.setHeight((int) (Const.ScreenWidth / 3 / (float)167 * (float)257));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimTools);
		// The ARGB value is all zero, so the popup draws no backdrop of its own and only the
		// inflated layout shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}
}
