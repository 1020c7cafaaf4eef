/*
 * Shows a vertical list of filter groups, each row holding a title and a grid of options backed by
 * its own ScreeningAdapter. Tapping an option writes that option's id into the group's selected
 * field, so the ConditionGroup list passed in carries the user's choices. The grid then redraws
 * its checkboxes from that id.
 */
package com.cynezo.yuekan.library;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.library.model.ConditionGroup;

import java.util.List;

public class ConditionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThemeColors {

    private Context context;
    private List<ConditionGroup> items;

    /**
     * The list is kept by reference, so selections written in onBindViewHolder land in the
     * caller's own ConditionGroup objects.
     */
    ConditionAdapter(Context context, List<ConditionGroup> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_library_screen_condition, parent, false);
        return new ConditionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder returns only ConditionViewHolder, so this cast holds for every
        // position.
        ConditionViewHolder viewHolder = (ConditionViewHolder) holder;
        final ConditionGroup group = items.get(position);
        viewHolder.conditionTitle.setText(group.title);
        // Only the last row gets extra bottom space, 25 passed through DensityUtil.toPx. Every
        // other row is reset to zero because a recycled holder that was last may be rebound to a
        // middle position.
        if (position == items.size() - 1) {
            viewHolder.itemView.setPadding(0, 0, 0, DensityUtil.toPx(context, 25.0F));
        } else {
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        }

        // A new ScreeningAdapter is built on each bind, seeded with the group's current selected
        // id.
        final ScreeningAdapter adapter = new ScreeningAdapter(context, group.options, group.selected);
        viewHolder.gridView.setAdapter(adapter);
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is a single choice: storing the tapped option's id replaces any earlier
                // choice for the group. The position indexes group.options, the same list the grid
                // shows.
                group.selected = group.options.get(position).id;
                adapter.setSelected(group.selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ConditionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.conditionTitle)
        TextView conditionTitle;
        @BindView(R.id.gridView)
        android.widget.GridView gridView;

        ConditionViewHolder(View itemView) {
            super(itemView);
            // This fills the two @BindView fields from itemView; they stay null until it runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
