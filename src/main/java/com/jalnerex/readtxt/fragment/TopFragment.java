/*
 * Builds the top bar. It inflates toppop and gives its top_mark, top_listen, top_back and top_down
 * buttons the ReadFragment passed to the constructor as their click listener. read is set only by
 * that constructor, so the one-argument form must be used for the four buttons to respond.
 */
package com.jalnerex.readtxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;

/**
 * 上下翻页的toppopinfo
 * 
 */
public class TopFragment extends Fragment {

	ReadFragment read;
	
	public TopFragment(ReadFragment read){
		this.read=read;
	}
	
	public TopFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.toppop, container, false);
		
		ImageButton imageButton=(ImageButton) view.findViewById(R.id.top_mark);
		imageButton.setOnClickListener(read);
		imageButton=(ImageButton) view.findViewById(R.id.top_listen);
		imageButton.setOnClickListener(read);
		imageButton=(ImageButton) view.findViewById(R.id.top_back);
		imageButton.setOnClickListener(read);
		imageButton=(ImageButton) view.findViewById(R.id.top_down);
		imageButton.setOnClickListener(read);
		
		return view;
	}
	
}
