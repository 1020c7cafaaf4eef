/*
 * Binds a book's chapter list to the reading catalog, in ascending or reversed order without
 * copying the list. Each row shows the title, a status marker for chapters whose status is
 * non-zero, and a hot marker for ids in hotChapterIds. The title color sets the current row apart
 * from chapters with and without cached content in the ChapterSource. updateOrder switches order
 * and highlight together and rebinds every row.
 */
package com.cynezo.yuekan.read.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.common.ItemClickListener;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.db.ChapterSource;

import java.util.List;

/**
 * 目录适配器
 */

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {
    private ItemClickListener itemClickListener;
    private Context context;
    private List<Chapter> chapters;
    private boolean reversed;
    /**
     * Compared with the adapter position in displayed order, not with the chapter's index in the
     * list.
     */
    private int currentIndex;
    private List<Integer> hotChapterIds;
    private ChapterSource source;

    public CatalogAdapter(Context context, List<Chapter> chapters, List<Integer> hotChapterIds, ChapterSource source) {
        this.context = context;
        this.chapters = chapters;
        this.hotChapterIds = hotChapterIds;
        this.source = source;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 更新顺序
     *
     * @param sequence true为倒序，false为顺序
     * @param index    当前选中位置
     */
    public void updateOrder(boolean sequence, int index) {
        reversed = sequence;
        currentIndex = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CatalogViewHolder(LayoutInflater.from(context).inflate(R.layout.item_read_catalog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CatalogViewHolder holder, int position) {
        // Reversed order maps display positions back to list indices; with 100 chapters, position
        // 0 binds chapter 99 and position 99 binds chapter 0.
        int index = reversed ? chapters.size() - 1 - position : position;
        final Chapter chapter = chapters.get(index);
        holder.title.setText(chapter.title);
        holder.status.setVisibility(chapter.status == 0 ? View.GONE : View.VISIBLE);
        // Color priority: the current row wins, then a chapter whose cached content is empty or
        // missing is drawn as uncached, and anything else as cached.
        holder.title.setTextColor(position == currentIndex ? ThemeColors.CATALOG_CURRENT_COLOR :
                TextUtils.isEmpty(source.getContent(chapter.id)) ? ThemeColors.CATALOG_UNCACHED_COLOR : ThemeColors.CATALOG_CACHED_COLOR);
        holder.hot.setVisibility(hotChapterIds.contains(chapter.id) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the holder rather than the chapter, so it must apply the same
                // reversal to turn the holder's position into a chapter.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.status)
        View status;
        @BindView(R.id.hot)
        View hot;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
