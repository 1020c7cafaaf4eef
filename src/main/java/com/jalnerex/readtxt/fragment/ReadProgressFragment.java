/*
 * Builds the reading-progress panel. The progress_left and progress_right views, the light icon
 * and the position bar report to the ReadFragment given to the constructor. The bar starts at the
 * percent pro passed along with it.
 */
package com.jalnerex.readtxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.user.UserData;

public class ReadProgressFragment extends Fragment {

	ReadFragment read;
	/**
	 * Stays 0 when the no-argument constructor is used, so the bar then starts at the beginning.
	 */
	float pro = 0;

	public ReadProgressFragment(ReadFragment read, float pro) {
		this.read = read;
		this.pro = pro;
	}
	
	public ReadProgressFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.readpro_pop, container, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.progress_left);
		imageView.setOnClickListener(read);

		imageView = (ImageView) view.findViewById(R.id.progress_right);
		imageView.setOnClickListener(read);

		imageView = (ImageView) view.findViewById(R.id.light);
		imageView.setOnClickListener(read);
		if (UserData.getInstance().isNight) {
			imageView.setImageResource(R.drawable.day_light);
		}

		SeekBar progress1 = (SeekBar) view.findViewById(R.id.read_progress);
		// The listener is attached before setProgress, so read may see this first position as a
		// change too. The int cast truncates, so a pro of 25.759 gives 2575.
		progress1.setOnSeekBarChangeListener(read);
		// pro is the page's place in percent (BookPageFactory.getProgress), so 25.7 becomes 2570 on
		// the bar's 0..10000 scale, the one jumpTo reads.
		progress1.setProgress((int)(pro*100));

		return view;
	}

}
