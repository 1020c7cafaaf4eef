/*
 * A full-screen dimmed popup that shows one image scaled to the screen and closes when its root
 * layout is tapped. The caller builds it, passes a drawable id to setImage, then shows it. A tap
 * runs onClick, which calls dismiss, and dismiss tells the listener before the window closes.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.util.ImageUitl;

public class GuidView extends PopupWindow implements View.OnClickListener{
	Context context;
	View mMenuView;
	RelativeLayout layout;
	ImageView imageView;
	EventListen listen;
	public GuidView(Context context,EventListen listen){
		super(context);
		this.context=context;
		this.listen=listen;
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.guid, null);
		layout=(RelativeLayout)mMenuView.findViewById(R.id.guidlayout);
		layout.setOnClickListener(this);
		imageView=(ImageView)mMenuView.findViewById(R.id.guid_img);
		this.setContentView(mMenuView);
		// Width and height come from the Const screen size, so the dim background covers the whole
		// display.
		this.setWidth(Const.ScreenWidth);
		this.setHeight(Const.ScreenHight);
		this.setFocusable(true);
		// The colour is black at alpha 0x99 (153 of 255), which gives a translucent dim rather
		// than an opaque cover.
		ColorDrawable dw = new ColorDrawable(0x99000000);
		this.setBackgroundDrawable(dw);
	}
	public void setImage(int res){
		Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), res);
		// The decoded bitmap is stretched to the screen size before it is shown, so the image
		// fills the popup.
		bitmap=ImageUitl.getScaleImage(bitmap, Const.ScreenWidth, Const.ScreenHight);
		imageView.setImageBitmap(bitmap);
	}
	@Override
	public void dismiss() {
		// listen may be null; the window then just closes with no callback.
		if(listen!=null){
			listen.doInOver();
		}
		super.dismiss();
	}
	@Override
	public void onClick(View v) {
		this.dismiss();
	}
}
