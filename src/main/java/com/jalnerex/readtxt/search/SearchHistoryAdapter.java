/*
 * Backs a list view with the caller's SearchKey objects, one plain TextView row per key word. The
 * adapter holds the caller's list object itself, so a refill followed by notifyDataSetChanged
 * shows the new rows without a new adapter.
 */
package com.jalnerex.readtxt.search;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerex.readtxt.bean.SearchKey;

import java.util.List;

/**
 * The search history: one row per key of the caller's list (which the caller refills in place).
 */
public class SearchHistoryAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<SearchKey> keys;
    private OnItemClickListener listener;

    public SearchHistoryAdapter(Context context, List<SearchKey> keys) {
        this.context = context;
        this.keys = keys;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a word when the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows come back as convertView; the cast holds because this adapter only ever
        // makes TextViews.
        TextView row = (TextView) convertView;
        if (row == null) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            row = new TextView(context);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(Color.rgb(80, 80, 80));
            // AbsListView params, because the row's parent is a list view.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setText(keys.get(position).keyWord);
        // The click listener is set again on every bind, recycled rows included, so it holds the
        // current position rather than the one the row first showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return row;
    }
}
