package com.cynezo.yuekan.common.view.radiusview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Draws a radius view's background: its fill colour (taken from the colour background the layout
 * gives it) with fully rounded corners, and a stroke. Setters return the delegate; init() applies
 * them. A stroke colour of 0 draws no stroke.
 */
public class RadiusViewDelegate {

    private final View view;
    private final GradientDrawable drawable = new GradientDrawable();
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor;
    private final int strokeWidth;

    RadiusViewDelegate(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            fillColor = ((ColorDrawable) background).getColor();
        }
        strokeWidth = Math.round(2 * view.getResources().getDisplayMetrics().density);
        init();
    }

    public RadiusViewDelegate setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public void init() {
        drawable.setColor(fillColor);
        drawable.setStroke(strokeColor == 0 ? 0 : strokeWidth, strokeColor);
        view.setBackground(drawable);
        updateRadius();
    }

    /** Half the shorter side: a square view becomes a circle. */
    void updateRadius() {
        drawable.setCornerRadius(Math.min(view.getWidth(), view.getHeight()) / 2f);
    }
}
