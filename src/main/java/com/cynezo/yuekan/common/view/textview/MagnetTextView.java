/*
 * Shrinks the view to 95% of its size while it is pressed and restores full size when released, by
 * overriding setPressed.
 */
package com.cynezo.yuekan.common.view.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text button that shrinks a little while it is pressed.
 */
public class MagnetTextView extends AppCompatTextView {

    private static final float PRESSED_SCALE = 0.95f;

    public MagnetTextView(Context context) {
        this(context, null);
    }

    public MagnetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Every pressed change sets the scale, so a cancelled touch that clears the pressed state
        // also brings the view back to 1.0.
        float scale = pressed ? PRESSED_SCALE : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
