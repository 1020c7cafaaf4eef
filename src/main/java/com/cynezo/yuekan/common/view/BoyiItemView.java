package com.cynezo.yuekan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynezo.yuekan.R;

/**
 * A tappable row of the profile and settings screens: the title (android:text in the layout) with
 * a subtitle under it, a tip on the right (e.g. the cache size), an optional button with its own
 * click, and an arrow.
 */
public class BoyiItemView extends LinearLayout {

    private TextView subTitle;
    private TextView tip;
    private TextView button;

    public BoyiItemView(Context context) {
        this(context, null);
    }

    public BoyiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(15 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_boyi_item, this, true);

        TextView title = (TextView) findViewById(R.id.boyiItemTitle);
        subTitle = (TextView) findViewById(R.id.boyiItemSubTitle);
        tip = (TextView) findViewById(R.id.boyiItemTip);
        button = (TextView) findViewById(R.id.boyiItemButton);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoyiItemView);
        title.setText(a.getText(R.styleable.BoyiItemView_android_text));
        a.recycle();
    }

    /** Empty text hides the subtitle line. */
    public void setSubTitle(String text) {
        subTitle.setText(text);
        subTitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    /** Shows the button with this text. */
    public void setButton(String text) {
        button.setText(text);
        button.setVisibility(VISIBLE);
    }

    public TextView getButton() {
        return button;
    }
}
