/*
 * Binds a list of bookmarks to rows showing the chapter title, the marked text and the creation
 * date as yyyy-MM-dd. Row taps and delete taps go to a single MarkItemClickListener, together with
 * the bookmark bound to that row. The adapter itself never changes the list.
 */
package com.cynezo.yuekan.read.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Bookmark;
import com.cynezo.yuekan.common.util.DateFormatUtil;

import java.util.List;

public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.MarkViewHolder> {
    private MarkItemClickListener itemClickListener;
    private Context context;
    /**
     * Held by reference; after the listener removes a bookmark from this list, the adapter must be
     * notified for the row to disappear.
     */
    private List<Bookmark> bookmarks;

    public MarkAdapter(Context context, List<Bookmark> bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    public void setOnMarkItemClickListener(MarkItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public MarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MarkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_read_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MarkViewHolder holder, int position) {
        // The bookmark is captured at bind time, so a click reports the item this row showed when
        // it was last bound, not one looked up by position at click time.
        final Bookmark bookmark = bookmarks.get(position);
        holder.title.setText(bookmark.chapterTitle);
        holder.content.setText(bookmark.content);
        holder.date.setText(DateFormatUtil.format(bookmark.createTime, "yyyy-MM-dd"));

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, both kinds of tap do nothing.
                if (itemClickListener != null)
                    itemClickListener.onDelete(bookmark);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(bookmark);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public class MarkViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.delete)
        View delete;

        public MarkViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callback for the two row actions; both receive the Bookmark object itself rather than a
     * position.
     */
    public interface MarkItemClickListener {
        /**
         * 书签列表项点击回调
         */
        void onItemClick(Bookmark bookmark);

        /**
         * 删除书签项点击回调
         */
        void onDelete(Bookmark bookmark);
    }
}
