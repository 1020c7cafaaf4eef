package com.cynezo.yuekan.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The code input of the phone binding screen; a plain EditText that layouts name by class.
 */
public class PowerEditText extends AppCompatEditText {

    public PowerEditText(Context context) {
        this(context, null);
    }

    public PowerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
