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
		this.setGravity(Gravity.CENTER,0,0);
	}
	public void showMsg(String str){
		// The first call shows an empty toast and ignores str. Only later calls show str.
		if(!has){
			makeText(context, "", 0).show();
			has=true;
		}else{
			this.setText(str);
			// 0 is Toast.LENGTH_SHORT.
			this.setDuration(0);
			this.show();
		}
		
	}

}
