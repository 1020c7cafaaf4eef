/*
 * Shows a ranked list of works, or a single placeholder row with a message when the list is empty.
 * getItemViewType and onCreateViewHolder agree on type 0 for the placeholder and 1 for a work row.
 * Each work row shows its 1-based rank and colours the top three differently. Tapping a row opens
 * WorkDetailActivity for that work's id.
 */
package com.cynezo.yuekan.ranking;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.work.WorkDetailActivity;

import java.util.List;

public class RankWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThemeColors {

    private Context context;
    private List<Work> works;

    /**
     * The caller's list is stored as the same reference, not a copy, so the caller's changes
     * appear after a notify.
     */
    RankWorkAdapter(Context context, List<Work> works) {
        this.context = context;
        this.works = works;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 only occurs when the list is empty, so the placeholder is created only then;
        // any other type inflates a work row.
        return viewType == 0 ? new NoneViewHolder(context, parent) : new RankWorkHolder(LayoutInflater.from(context).inflate(R.layout.item_ranking_work, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoneViewHolder) {
            NoneViewHolder noneHolder = (NoneViewHolder) holder;
            noneHolder.description.setText("这个榜单还没有作品呢~");
        } else {
            RankWorkHolder workHolder = (RankWorkHolder) holder;
            Work work = works.get(position);
            // A new listener is built on each bind with the current work's id, so a recycled row
            // opens the work now bound to it.
            holder.itemView.setOnClickListener(new WorkClickListener(work.id));
            ImageLoader.load(context, work.cover, R.drawable.default_work_cover, workHolder.cover);
            workHolder.title.setText(work.title);
            // The rank is the position plus one, so position 0 shows "1".
            workHolder.sort.setText(String.valueOf(position + 1));
            // Positions 0 to 2 (ranks 1 to 3) take topRankColor and the rest take normalRankColor,
            // both from ThemeColors.
            workHolder.sort.setTextColor(position < 3 ? topRankColor : normalRankColor);
            workHolder.description.setText(work.description);
            workHolder.author.setText(work.author);
            workHolder.sortTitle.setText(work.category);
        }
    }

    // An empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        return works.size() == 0 ? 1 : works.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type: 0 when the list is empty, where the only row is the
        // placeholder, and 1 otherwise.
        return works.size() == 0 ? 0 : 1;
    }

    class RankWorkHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.sort)
        TextView sort;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.author)
        TextView author;
        /**
         * The classify view is held as sortTitle and shows the work's category.
         */
        @BindView(R.id.classify)
        TextView sortTitle;

        RankWorkHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class WorkClickListener implements View.OnClickListener {

        private int workId;

        WorkClickListener(int workId) {
            this.workId = workId;
        }

        @Override
        public void onClick(View view) {
            // The id goes under the "wid" extra, and the adapter's context starts the activity.
            Intent intent = new Intent(context, WorkDetailActivity.class);
            intent.putExtra("wid", workId);
            context.startActivity(intent);
        }
    }
}
