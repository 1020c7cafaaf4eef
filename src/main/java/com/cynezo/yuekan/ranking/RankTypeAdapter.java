/*
 * Shows rank types as a list of checkbox rows, of which only the row at selectedPosition is drawn
 * checked. A tap on any row goes to the ItemClickListener together with that row's holder.
 * setSelectedPosition moves the check and rebinds every row.
 */
package com.cynezo.yuekan.ranking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ItemClickListener;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.ranking.bean.RankType;

import java.util.List;

public class RankTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThemeColors {

    private List<RankType> types;
    private Context context;
    /**
     * This is the index of the checked row, starting at the first row. It is not bounds-checked,
     * so a value outside 0 to size-1 leaves every row unchecked.
     */
    private int selectedPosition = 0;
    private ItemClickListener listener;

    RankTypeAdapter(Context context, List<RankType> types, ItemClickListener listener) {
        this.context = context;
        this.types = types;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full rebind is used because the adapter does not keep the old index, and both the old
        // and the new row must redraw.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_left_indicator, parent, false);
        return new CheckBoxHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The listener is set again on each bind because holders are recycled. It passes the
        // holder itself, so the receiver can read the row's current position when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder);
                }
            }
        });

        RankType type = types.get(position);
        CheckBoxHolder checkBoxHolder = (CheckBoxHolder) holder;
        // The checked state is set on every bind, so a recycled checkbox does not keep the state
        // it had for the previous row.
        checkBoxHolder.checkBox.setChecked(position == selectedPosition);
        checkBoxHolder.checkBox.setText(type.name);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    private class CheckBoxHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckBoxHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
