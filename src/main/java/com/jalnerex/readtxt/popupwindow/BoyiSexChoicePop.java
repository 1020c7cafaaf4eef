/*
 * Bottom popup with three radio options mapped to indices 0, 1 and 2. It preselects one on show
 * and dims the activity window while open. Checking any option stores its index and dismisses the
 * popup at once. The caller's dismiss listener can then read the choice through getSexIndex. The
 * dim is undone in the dismiss override, so closes that go through dismiss reset the window alpha.
 */
package com.jalnerex.readtxt.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.util.Tools;

public class BoyiSexChoicePop extends PopupWindow {

    RadioButton mUnknown;
    RadioButton mBoy;
    RadioButton mGirl;
    RadioGroup mSexChoice;
    /**
     * Last recorded choice, 0, 1 or 2, written only by the check listener; starts at 0.
     */
    private int sexIndex = 0;
    Activity activity;

    public BoyiSexChoicePop(final Activity activity, OnDismissListener listener) {
        this.activity = activity;
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_boyi_sex_choice_pop, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popup_slide_alpha_bottom_style);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(v);

        mUnknown = (RadioButton) v.findViewById(R.id.unknown);
        mBoy = (RadioButton) v.findViewById(R.id.boy);
        mGirl = (RadioButton) v.findViewById(R.id.girl);
        mSexChoice = (RadioGroup) v.findViewById(R.id.sex_choice);

        setOnDismissListener(listener);

        // Because show preselects through setChecked, this listener can also run from show when
        // the checked button changes, recording that index and calling dismiss before the popup is
        // on screen.
        mSexChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each case records the index and closes, so a single tap both selects and
                // confirms; an unknown id leaves sexIndex unchanged.
                switch (checkedId) {
                    case R.id.unknown: {
                        mUnknown.setChecked(true);
                        sexIndex = 0;
                        dismiss();
                        break;
                    }
                    case R.id.boy: {
                        mBoy.setChecked(true);
                        sexIndex = 1;
                        dismiss();
                        break;
                    }
                    case R.id.girl: {
                        mGirl.setChecked(true);
                        sexIndex = 2;
                        dismiss();
                        break;
                    }
                    default:
                        break;
                }
                System.out.println("radioGroup~~~" + checkedId + ",,," + sexIndex);
            }
        });
    }

    public void show(View parent, int index) {
        // Any index outside 0 to 2 falls back to the first option, the same as 0.
        switch (index) {
            case 0: {
                mUnknown.setChecked(true);
                break;
            }
            case 1: {
                mBoy.setChecked(true);
                break;
            }
            case 2: {
                mGirl.setChecked(true);
                break;
            }
            default:
                mUnknown.setChecked(true);
                break;
        }

        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Dims the activity to half opacity after the popup is placed; dismiss restores full
        // opacity.
        Tools.setWindowAlpha(activity, 0.5f);
    }

    @Override
    public void dismiss() {
        // Alpha is restored before super.dismiss, which runs the dismiss listener given in the
        // constructor, so that listener sees the updated sexIndex and an undimmed window.
        Tools.setWindowAlpha(activity, 1.0f);
        super.dismiss();
    }

    /**
     * Read this from the dismiss listener to get the chosen index.
     */
    public int getSexIndex() {
        return sexIndex;
    }
}
