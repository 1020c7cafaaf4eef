/*
 * Builds the reading-settings panel. It inflates setpop and routes all twenty buttons to the
 * ReadFragment given to the constructor: font_sub/font_add, six font_color, six font_bgcolor,
 * dis_sub/dis_add and four page_anim. It then sizes the seven captions in pixels, shows the
 * current fontSize and lineSize, and highlights the chosen animation. UserData is only read here,
 * and every change goes through read's listeners. read must come from the one-argument constructor
 * for any button to respond.
 */
package com.jalnerex.readtxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ImageUitl;

public class SetFragment extends Fragment {

	ReadFragment read;
	
	public SetFragment(ReadFragment read){
		this.read=read;
	}
	
	public SetFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setpop, container, false);
		
		// The twenty buttons share read as their one click listener, so read tells them apart by
		// view id. Any button added to setpop needs its own line here.
		ImageButton button=(ImageButton) view.findViewById(R.id.font_sub);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_add);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_color1);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_color2);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_color3);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_color4);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_color5);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_color6);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_bgcolor1);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_bgcolor2);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_bgcolor3);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_bgcolor4);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_bgcolor5);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.font_bgcolor6);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.dis_sub);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.dis_add);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.page_anim1);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.page_anim2);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.page_anim3);
		button.setOnClickListener(read);
		
		button=(ImageButton) view.findViewById(R.id.page_anim4);
		button.setOnClickListener(read);
		
		// sizes are in raw pixels
		TextView textView=(TextView) view.findViewById(R.id.textanim);
		// All seven texts take getFontSize(12) as pixels, rather than the bottom menu's 11.
		// font_text and dis_text are sized here and filled below.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
		textView=(TextView) view.findViewById(R.id.textcolor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
		textView=(TextView) view.findViewById(R.id.bgcolor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
		textView=(TextView) view.findViewById(R.id.textsize);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
		textView=(TextView) view.findViewById(R.id.dissize);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
		textView=(TextView) view.findViewById(R.id.font_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
		textView=(TextView) view.findViewById(R.id.dis_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
	
		textView=(TextView) view.findViewById(R.id.font_text);
		// The + "" makes a String, so the CharSequence setText is used and not the overload that
		// takes a resource id. A fontSize of 18 shows as 18.
		textView.setText(UserData.getInstance().fontSize+"");
		textView=(TextView) view.findViewById(R.id.dis_text);
		textView.setText(UserData.getInstance().lineSize+"");
		
		setSelect(view);
		return view;
	}
	
	/**
	 * Highlights the selected page animation. Every button first gets its plain icon, then the one
	 * matching UserData.animType (1 to 4) gets its s variant. This way at most one button is
	 * marked, even on a view that already shows another choice.
	 */
	private void setSelect(View view){
		
		ImageButton button=(ImageButton) view.findViewById(R.id.page_anim1);
		button.setImageResource(R.drawable.page_anim1);
		button=(ImageButton) view.findViewById(R.id.page_anim2);
		button.setImageResource(R.drawable.page_anim2);
		button=(ImageButton) view.findViewById(R.id.page_anim3);
		button.setImageResource(R.drawable.page_anim3);
		button=(ImageButton) view.findViewById(R.id.page_anim4);
		button.setImageResource(R.drawable.page_anim4);
		
		switch (UserData.getInstance().animType) {
		case 1:
			button=(ImageButton) view.findViewById(R.id.page_anim1);
			button.setImageResource(R.drawable.page_anim1s);
			break;
		case 2:
			button=(ImageButton) view.findViewById(R.id.page_anim2);
			button.setImageResource(R.drawable.page_anim2s);
			break;
		case 3:
			button=(ImageButton) view.findViewById(R.id.page_anim3);
			button.setImageResource(R.drawable.page_anim3s);
			break;
		case 4:
			button=(ImageButton) view.findViewById(R.id.page_anim4);
			button.setImageResource(R.drawable.page_anim4s);
			break;

		// An animType outside 1 to 4, 0 included, leaves all four icons plain.
		default:
			break;
		}
	}
	
}
