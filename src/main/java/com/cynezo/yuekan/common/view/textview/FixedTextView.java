/*
 * Tracks one pressed TouchableSpan through a touch gesture: DOWN on a span presses it, moving off
 * it releases it, and UP on the same span clicks it. Link handling runs only after setupLinkTouch.
 * A gesture counts as handled only while a span is pressed. With needForceEventToParent set, the
 * view never falls back to TextView's own handling, so a touch that is not handled returns false
 * and goes on to the parent.
 */
package com.cynezo.yuekan.common.view.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A TextView whose TouchableSpans can be pressed and clicked without making the whole view
 * clickable: with needForceEventToParent, a touch that misses every link goes to the parent (the
 * list row), so the row click still works.
 */
public class FixedTextView extends AppCompatTextView {

    private boolean needForceEventToParent;
    private boolean linkTouch;
    private TouchableSpan pressedSpan;

    public FixedTextView(Context context) {
        this(context, null);
    }

    public FixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedForceEventToParent(boolean needForceEventToParent) {
        this.needForceEventToParent = needForceEventToParent;
    }

    /** Links in the text react to touches from now on. */
    public void setupLinkTouch() {
        linkTouch = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = linkTouch && handleLinkTouch(event);
        if (needForceEventToParent) {
            // Returning false on DOWN means this view gets no further events of that gesture, so
            // the parent's click handling receives them.
            return handled;
        }
        return handled || super.onTouchEvent(event);
    }

    private boolean handleLinkTouch(MotionEvent event) {
        TouchableSpan span = findSpan(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressedSpan(span);
                // Returning true on DOWN keeps the MOVE and UP events coming to this view.
                return span != null;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed span cancels the press for the rest of the gesture.
                // Sliding back onto it does not press it again, so a later UP there does not
                // click.
                if (pressedSpan != null && span != pressedSpan) {
                    setPressedSpan(null);
                }
                return pressedSpan != null;
            case MotionEvent.ACTION_UP:
                TouchableSpan clicked = pressedSpan;
                setPressedSpan(null);
                // A click needs the finger lifted on the same span it went down on.
                if (clicked != null && clicked == span) {
                    clicked.onClick(this);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                setPressedSpan(null);
                return false;
        }
        return false;
    }

    private void setPressedSpan(TouchableSpan span) {
        if (pressedSpan != null) {
            pressedSpan.setPressed(false);
        }
        pressedSpan = span;
        if (span != null) {
            span.setPressed(true);
        }
        // Redraws so the span's new pressed state shows.
        invalidate();
    }

    private TouchableSpan findSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return null;
        }
        // Touch coordinates are moved into layout space by removing the padding and adding the
        // scroll. For example, a tap at x=50 with 20 px left padding and no scroll reads x=30.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // Taps left or right of a line's text are rejected. Otherwise getOffsetForHorizontal would
        // snap them to the nearest character and could hit a span at the line's end.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, TouchableSpan.class);
        // When spans overlap at the offset, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
