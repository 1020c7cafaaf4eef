/*
 * Makes one rounded grey TextView tag per hot word for this package's Adapter interface, built
 * anew on every getItemView call with no reuse. Each tag keeps its own index and reports it on a
 * tap, so the caller maps the position back to its list of words.
 */
package com.jalnerex.readtxt.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The hot search words as tags for a FlowLayout; a tap on one tells the listener its position.
 */
public class HotKeyAdapter implements Adapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<String> keys;
    private OnItemClickListener listener;

    public HotKeyAdapter(Context context, List<String> keys, OnItemClickListener listener) {
        this.context = context;
        this.keys = keys;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public TextView getItemView(ViewGroup container, final int index) {
        // 6 dp in pixels sizes the whole tag: twice that across, once up and down, three times as
        // the corner radius, e.g. 24, 12 and 36 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        TextView tag = new TextView(context);
        tag.setText(keys.get(index));
        tag.setTextColor(Color.rgb(80, 80, 80));
        tag.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(240, 240, 240));
        bg.setCornerRadius(pad * 3);
        tag.setBackground(bg);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
        return tag;
    }
}
