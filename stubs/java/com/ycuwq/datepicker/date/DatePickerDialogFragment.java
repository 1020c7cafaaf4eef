/*
 * Stand-in for the ycuwq date picker dialog (com.ycuwq.datepicker.date.DatePickerDialogFragment), written from
 * ReadTxt's BoyiDatePicker and ModifyUserInfoActivity: a dialog with Android's DatePicker over a cancel and a
 * confirm button. It opens on the date given to setSelectedDate (month 1-12); confirm reports the picked date to
 * the listener (month 1-12) and closes, cancel only closes. Subclasses restyle the buttons in initChild().
 */
package com.ycuwq.datepicker.date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class DatePickerDialogFragment extends DialogFragment {

	protected Button mCancelButton;
	protected Button mDecideButton;
	private DatePicker mDatePicker;
	private OnDateChooseListener mOnDateChooseListener;
	private int mSelectedYear = -1;
	private int mSelectedMonth;
	private int mSelectedDay;

	public interface OnDateChooseListener {
		void onDateChoose(int year, int month, int day);
	}

	public void setOnDateChooseListener(OnDateChooseListener onDateChooseListener) {
		mOnDateChooseListener = onDateChooseListener;
	}

	public void setSelectedDate(int year, int month, int day) {
		mSelectedYear = year;
		mSelectedMonth = month;
		mSelectedDay = day;
		if (mDatePicker != null) {
			mDatePicker.updateDate(year, month - 1, day);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		mDatePicker = new DatePicker(getActivity());
		if (mSelectedYear > 0) {
			mDatePicker.updateDate(mSelectedYear, mSelectedMonth - 1, mSelectedDay);
		}
		root.addView(mDatePicker);
		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mCancelButton = new Button(getActivity());
		mCancelButton.setText("取消");
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mDecideButton = new Button(getActivity());
		mDecideButton.setText("确定");
		mDecideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDateChooseListener != null) {
					mOnDateChooseListener.onDateChoose(mDatePicker.getYear(), mDatePicker.getMonth() + 1,
							mDatePicker.getDayOfMonth());
				}
				dismiss();
			}
		});
		buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(mDecideButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		initChild();
		return root;
	}

	/** Called once the picker and its buttons exist. */
	protected void initChild() {
	}
}
