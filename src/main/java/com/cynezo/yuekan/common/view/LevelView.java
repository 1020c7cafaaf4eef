package com.cynezo.yuekan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.Locale;

/**
 * A small rounded badge: the user level ("Lv3"), the VIP level ("VIP2"), or a fans level, whose
 * label the caller sets with setText. Higher levels take stronger colours.
 */
public class LevelView extends AppCompatTextView {

    private static final int[] LEVEL_COLORS = {0xff9e9e9e, 0xff4caf50, 0xff2196f3, 0xff9c27b0, 0xffff9800, 0xfff44336};
    private static final int[] VIP_COLORS = {0xffbdbdbd, 0xffd4a54a, 0xffc8912f, 0xffb07a1c};
    private static final int[] FANS_COLORS = {0xffbdbdbd, 0xff80cbc4, 0xff4db6ac, 0xff26a69a, 0xff00897b, 0xff00695c};

    private final GradientDrawable background = new GradientDrawable();

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int horizontalPadding = (int) (5 * density);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        background.setColor(LEVEL_COLORS[0]);
    }

    public void setLevel(int level) {
        setVisibility(VISIBLE);
        setText(String.format(Locale.getDefault(), "Lv%d", level));
        background.setColor(pick(LEVEL_COLORS, level));
    }

    public void setVipLevel(int vipLevel) {
        setText(String.format(Locale.getDefault(), "VIP%d", vipLevel));
        background.setColor(pick(VIP_COLORS, vipLevel));
    }

    public void setFansLevel(int fansLevel) {
        // A comment without a fans level shows no badge.
        setVisibility(fansLevel > 0 ? VISIBLE : GONE);
        background.setColor(pick(FANS_COLORS, fansLevel));
    }

    /** Levels past the table keep its last colour. */
    private static int pick(int[] colors, int level) {
        return colors[Math.max(0, Math.min(level, colors.length - 1))];
    }
}
