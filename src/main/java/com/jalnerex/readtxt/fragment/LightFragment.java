/*
 * Builds the brightness panel. The light_left and light_right views, the light icon and the
 * brightness bar all report to the ReadFragment passed to the constructor. The bar and the icon
 * start from UserData.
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

public class LightFragment extends Fragment {

	ReadFragment read;

	public LightFragment(ReadFragment read) {
		this.read = read;
	}

	public LightFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.light, container, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.light_left);
		imageView.setOnClickListener(read);

		imageView = (ImageView) view.findViewById(R.id.light_right);
		imageView.setOnClickListener(read);

		imageView = (ImageView) view.findViewById(R.id.light);
		imageView.setOnClickListener(read);
		// In night mode the icon switches to day_light; otherwise the image from the layout stays.
		if (UserData.getInstance().isNight) {
			imageView.setImageResource(R.drawable.day_light);
		}

		SeekBar progress1 = (SeekBar) view.findViewById(R.id.light_progress);
		// UserData.light goes onto the bar unchanged, with no offset, unlike the auto-read bar.
		progress1.setProgress(UserData.getInstance().light);
		progress1.setOnSeekBarChangeListener(read);

		return view;
	}

}
