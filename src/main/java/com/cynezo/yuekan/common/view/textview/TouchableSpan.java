package com.cynezo.yuekan.common.view.textview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span that FixedTextView presses and clicks: it draws its text and background colours in
 * the normal or the pressed form, without underline.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private int normalColor;
    private int pressedColor;
    private int normalBg;
    private int pressedBg;
    private boolean pressed;

    public TouchableSpan(int normalColor, int pressedColor, int normalBg, int pressedBg) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.normalBg = normalBg;
        this.pressedBg = pressedBg;
    }

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.bgColor = pressed ? pressedBg : normalBg;
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        onSpanClick(widget);
    }

    public abstract void onSpanClick(View widget);
}
