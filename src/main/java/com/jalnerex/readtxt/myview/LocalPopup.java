/*
 * A bar-shaped popup holding two image buttons, both of which send their clicks to the one
 * listener the caller supplies. Its height is a tenth of the screen. Closing is gated: dismiss
 * does nothing until the caller sets canDis to true, and after that each dismiss calls
 * listener.doInOver and then closes the window.
 */
package com.jalnerex.readtxt.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;

public class LocalPopup extends PopupWindow {
	private EventListen listener;
	public LocalPopup(Activity context,View.OnClickListener itemsOnClick,EventListen listen) {
		super(context);
		listener=listen;
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.local_set_pop, null);
		btn_seleAll = (ImageButton) mMenuView
			.findViewById(R.id.locol_pop_sele);
		btn_dele = (ImageButton) mMenuView.findViewById(R.id.locol_pop_dele);
		btn_seleAll.setOnClickListener(itemsOnClick);
		btn_dele.setOnClickListener(itemsOnClick);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		// For example, a 1920-pixel-high screen gives a 192-pixel bar; the division is integer, so
		// any remainder is dropped.
		this.setHeight(Const.ScreenHight / 10);
	}
	/**
	 * While this is false, every dismiss call is ignored and the popup stays up. Once it is true,
	 * the listener passed to the constructor must be non-null, because dismiss calls it without a
	 * check.
	 */
	public boolean canDis = false;
	public void dismiss() {
		if (canDis) {
			listener.doInOver();
			super.dismiss();
		}
	}
	private View mMenuView;
	private ImageButton btn_seleAll, btn_dele;
}
