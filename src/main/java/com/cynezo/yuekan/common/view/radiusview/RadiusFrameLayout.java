/*
 * Hands its background to a RadiusViewDelegate, created after super has applied the layout
 * attributes so the delegate can read the colour background.
 */
package com.cynezo.yuekan.common.view.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout with a rounded, stroked background (see RadiusViewDelegate).
 */
public class RadiusFrameLayout extends FrameLayout {

    private final RadiusViewDelegate delegate;

    public RadiusFrameLayout(Context context) {
        this(context, null);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RadiusViewDelegate(this);
    }

    public RadiusViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 at construction, so the corner radius is right only from the
        // first size change on.
        delegate.updateRadius();
    }
}
