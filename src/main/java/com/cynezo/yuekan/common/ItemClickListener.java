package com.cynezo.yuekan.common;

import android.support.v7.widget.RecyclerView;

/**
 * Row click of a RecyclerView adapter; the holder gives the position.
 */
public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder);
}
