package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast extends  Toast{
	Context context;
	private boolean has=false;
	
	public MyToast(Context context) {
		super(context);
		this.context=context;
		// A toast built by its constructor has no view, and setText throws without one.
		this.setView(makeText(context, "", LENGTH_SHORT).getView());
		this.setGravity(Gravity.CENTER,0,0);
	}
	public void showMsg(String str){
		// The first call shows str in a toast of its own; later calls show it in this one.
		if(!has){
			makeText(context, str, LENGTH_SHORT).show();
			has=true;
		}else{
			this.setText(str);
			this.setDuration(LENGTH_SHORT);
			this.show();
		}
		
	}

}
