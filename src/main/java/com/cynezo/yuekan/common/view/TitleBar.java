package com.cynezo.yuekan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynezo.yuekan.R;

/**
 * The bar at the top of every screen: a left image (back), a middle title, a right image and a
 * right text, and a divider line at the bottom. The images and the right text show once they are
 * set. setCustomTitleView replaces all of them with the caller's own view.
 */
public class TitleBar extends RelativeLayout {

    private ImageView leftImage;
    private TextView middleText;
    private ImageView rightImage;
    private TextView rightText;
    private View divider;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftImage = (ImageView) findViewById(R.id.titleBarLeftImage);
        middleText = (TextView) findViewById(R.id.titleBarMiddleText);
        rightImage = (ImageView) findViewById(R.id.titleBarRightImage);
        rightText = (TextView) findViewById(R.id.titleBarRightText);
        divider = findViewById(R.id.titleBarDivider);
        if (getMinimumHeight() == 0) setMinimumHeight(Math.round(48 * getResources().getDisplayMetrics().density));
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
    }

    public void setMiddleText(String text) {
        middleText.setText(text);
    }

    public TextView getMiddleTextView() {
        return middleText;
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(VISIBLE);
    }

    public void setLeftImageViewOnClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    /** Shows or hides the left (back) image. */
    public void setBackVisible(boolean visible) {
        leftImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
    }

    public void setRightImageViewOnClickListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public View getRightImageView() {
        return rightImage;
    }

    public void setRightImageVisible(boolean visible) {
        rightImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public TextView getRightTextView() {
        return rightText;
    }

    public void setRightTextViewOnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Hides the standard parts and shows the given view, with its own layout params, instead. */
    public void setCustomTitleView(View view) {
        leftImage.setVisibility(GONE);
        middleText.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        rightText.setVisibility(GONE);
        addView(view);
    }
}
