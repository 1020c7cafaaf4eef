/*
 * Library date picker dialog whose initChild hook recolors the cancel and confirm buttons, reading
 * colors through getActivity, so it needs an attached fragment.
 */
package com.jalnerex.readtxt.popupwindow;

import com.jalnerex.readtxt.R;
import com.ycuwq.datepicker.date.DatePickerDialogFragment;

public class BoyiDatePicker extends DatePickerDialogFragment {

    @Override
    protected void initChild() {
        mCancelButton.setTextColor(getActivity().getResources().getColor(R.color.BLACK_SUB));
        mDecideButton.setTextColor(getActivity().getResources().getColor(R.color.COLOR_MAIN));
    }
}
