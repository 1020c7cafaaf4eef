package com.cynezo.yuekan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The row an empty list shows in place of its items; the adapter sets the message.
 */
public class NoneViewHolder extends RecyclerView.ViewHolder {

    public TextView description;

    public NoneViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_none_view, parent, false));
        description = (TextView) itemView.findViewById(R.id.description);
    }
}
