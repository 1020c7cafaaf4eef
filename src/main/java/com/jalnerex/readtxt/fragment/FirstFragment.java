/*
 * Builds the reader's bottom menu. It inflates the downpop layout and routes taps on its six
 * read_* entries to the ReadFragment given to the constructor. It also sizes the six labels in
 * pixels from ImageUitl. Here read comes only from the constructor, so the one-argument form must
 * be used for the entries to respond.
 */
package com.jalnerex.readtxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.util.ImageUitl;

public class FirstFragment extends Fragment {

	ReadFragment read;
	
	public FirstFragment(ReadFragment read){
		this.read=read;
	}
	
	public FirstFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.downpop, container, false);
		
		// Each entry is a whole LinearLayout, so a tap on its icon or on its label reaches read
		// alike, and read must tell the six entries apart by view id.
		LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.read_auto);
		linearLayout.setOnClickListener(read);
		
		linearLayout=(LinearLayout) view.findViewById(R.id.read_set);
		linearLayout.setOnClickListener(read);
		
		linearLayout=(LinearLayout) view.findViewById(R.id.read_mark);
		linearLayout.setOnClickListener(read);
		
		linearLayout=(LinearLayout) view.findViewById(R.id.read_bright);
		linearLayout.setOnClickListener(read);
		
		linearLayout=(LinearLayout) view.findViewById(R.id.read_progress);
		linearLayout.setOnClickListener(read);
		
		linearLayout=(LinearLayout) view.findViewById(R.id.read_turn);
		linearLayout.setOnClickListener(read);
		
		// sizes are in raw pixels
		TextView textView=(TextView) view.findViewById(R.id.downpop_text1);
		// All six labels get the same getFontSize(11) value, and because it is given as pixels the
		// system adds no sp scaling on top.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(11));
		textView=(TextView) view.findViewById(R.id.downpop_text2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(11));
		textView=(TextView) view.findViewById(R.id.downpop_text3);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(11));
		textView=(TextView) view.findViewById(R.id.downpop_text4);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(11));
		textView=(TextView) view.findViewById(R.id.downpop_text5);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(11));
		textView=(TextView) view.findViewById(R.id.downpop_text6);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(11));
		
		return view;
	}
	
}
