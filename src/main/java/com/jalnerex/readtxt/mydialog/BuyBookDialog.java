package com.jalnerex.readtxt.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.util.ImageUitl;

public class BuyBookDialog extends Dialog{
	private View.OnClickListener listener;
	private String text;

	/**
	 * The one listener serves both the buy and cancel buttons, so it has to tell them apart by
	 * view id. themeResId is passed to Dialog as its theme.
	 */
	public BuyBookDialog(Context context, View.OnClickListener listener, String text, int themeResId) {
		super(context, themeResId);
		this.listener = listener;
		this.text = text;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buybook);
		ImageButton buy = (ImageButton) findViewById(R.id.buybook_sure);
		buy.setOnClickListener(listener);
		ImageButton cancel = (ImageButton) findViewById(R.id.buybook_cancal);
		cancel.setOnClickListener(listener);
		TextView tx=(TextView) findViewById(R.id.buybook_text);
		tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(18));
		tx.setText(text);
	}



}
