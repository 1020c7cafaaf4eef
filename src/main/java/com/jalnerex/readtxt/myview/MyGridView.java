/*
 * A grid view that draws a scaled line bitmap after its normal drawing. The line goes under every
 * third child, at indices 0, 3, 6 and so on.
 */
package com.jalnerex.readtxt.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.util.ImageUitl;

public class MyGridView extends GridView {
	Context context;
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		Bitmap bitmap=ImageUitl.getBitmapFromDrawable(context, R.drawable.gvline);
		// The line is scaled to 199/200 of the screen width. For example, on a 1080-pixel screen
		// with a 540-pixel bitmap the factor is 1074.6 / 540 ≈ 1.99.
		bitmap=ImageUitl.getScaleImage(bitmap,Const.ScreenWidth*199f/200f/bitmap.getWidth());
		for (int i = 0; i <getChildCount(); i++) {
			if(i % 3==0){
				// The x offset of ScreenWidth/400 splits the remaining 1/200 of the width evenly
				// on both sides. The y position is the child's top plus 4/5.4 (about 74%) of its
				// height.
				canvas.drawBitmap(bitmap,Const.ScreenWidth/400f,getChildAt(i).getTop() + getChildAt(i).getHeight()/5.4f*4,paint);
			}
		}
	}
}
