/*
 * Builds the auto-read panel. It inflates the layout and hands the minus, stop/play and plus
 * buttons and the speed bar to the host activity as click and seek listeners. It then sets the
 * play/stop icon from the host's current state. The host must be a ReadFragment, because
 * onCreateView casts getActivity() to it and replaces whatever the constructor stored.
 */
package com.jalnerex.readtxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.user.UserData;

/**
 * Auto-read panel: every control shares the ReadFragment that holds it as its listener.
 */
public class AutoReadFragment extends Fragment {

	ReadFragment read;
	
	public AutoReadFragment(ReadFragment read){
		this.read=read;
	}
	
	/**
	 * The framework uses this form when it re-creates the fragment; onCreateView fills read from
	 * the activity either way.
	 */
	public AutoReadFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.autoread, container, false);
		// the reader that holds the panel (one that the system re-created has no other)
		read = (ReadFragment) getActivity();
		
		ImageButton autoSubBtn=(ImageButton) view.findViewById(R.id.auto_sub);
		autoSubBtn.setOnClickListener(read);
		
		ImageButton autoStopBtn=(ImageButton) view.findViewById(R.id.auto_stop);
		autoStopBtn.setOnClickListener(read);
		
		ImageButton autoAddBtn=(ImageButton) view.findViewById(R.id.auto_add);
		autoAddBtn.setOnClickListener(read);
		
		SeekBar autoProgress=(SeekBar) view.findViewById(R.id.auto_progress);
		// The bar holds autoTime minus 3, so an autoTime of 3 shows at 0 and an autoTime of 10 at
		// 7.
		autoProgress.setProgress(UserData.getInstance().autoTime-3);
		autoProgress.setOnSeekBarChangeListener(read);
		ImageButton imageButton=(ImageButton) view.findViewById(R.id.auto_stop);
		if(read.getAutoState()){
			imageButton.setImageResource(R.drawable.stop);
		}else{
			imageButton.setImageResource(R.drawable.play);
		}
		
		return view;
	}
	
}
