/*
 * Shows the reader's comment list in a bottom pop-up that covers two thirds of the screen height
 * and dims the reader while open. The pop-up only displays data: the comments list belongs to
 * ReadActivity, which fills it through loadComments and then calls update. The reader also uses
 * setHasMore to turn the load-more footer on or off and getRefreshLayout to end a failed load.
 * show and dismiss are paired: one sets the window alpha to 0.5, the other back to 1.0.
 */
package com.cynezo.yuekan.read;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;

import java.util.List;

/**
 * The reader's pop-up list of the current chapter's comments. The list is the reader's own (it
 * fills and clears it, then calls update); pulling past the end asks the reader for the next page,
 * and the write button opens the reader's comment editor.
 */
public class ShowCommentPop extends PopupWindow {

    private ReadActivity activity;
    /**
     * The reader's own list, not a copy. The adapter reads its size and items directly, so the
     * reader must call update after changing it.
     */
    private List<Comment> comments;
    private PullRefreshLayout refreshLayout;
    private RecyclerView.Adapter<CommentHolder> adapter;

    public ShowCommentPop(final ReadActivity activity, List<Comment> comments) {
        this.activity = activity;
        this.comments = comments;
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_show_comment_pop, null, false);
        setContentView(v);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // The lower two thirds of the screen.
        setHeight(activity.getResources().getDisplayMetrics().heightPixels * 2 / 3);
        setAnimationStyle(R.style.popup_slide_alpha_bottom_style);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));

        refreshLayout = (PullRefreshLayout) v.findViewById(R.id.refreshLayout);
        // No pull-to-refresh header. The footer stays off until the reader reports more pages
        // through setHasMore(true).
        refreshLayout.setHasHeader(false);
        refreshLayout.setHasFooter(false);
        ((LoadFooterView) v.findViewById(R.id.loadFooter)).setOnLoadListener(new BaseFooterView.LoadListener() {
            @Override
            public void onLoad(BaseFooterView footerView) {
                // Only asks the reader for the next page. The loading state ends when the reader
                // calls update, or through getRefreshLayout if the load fails.
                activity.loadComments();
            }
        });
        v.findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha before the comment editor opens.
                dismiss();
                activity.openComments();
            }
        });

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
    }

    /** The reader ends a load-more that failed through this; a loaded page ends it in update(). */
    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setHasMore(boolean hasMore) {
        // The footer is what triggers onLoad, so passing false removes any further load-more
        // requests.
        refreshLayout.setHasFooter(hasMore);
    }

    /** Redraws the list after the reader changed it. */
    public void update() {
        // loadMoreComplete is called only while a load is running, so an update after other list
        // changes leaves the layout's state alone.
        if (refreshLayout.isLoadingMore()) {
            refreshLayout.loadMoreComplete();
        }
        adapter.notifyDataSetChanged();
    }

    /** Dims the reader behind it; dismiss() brings it back. */
    public void show(View parent) {
        // Refreshes first, because the reader may have changed the list while the pop-up was
        // hidden.
        adapter.notifyDataSetChanged();
        DateFormatUtil.setBackgroundAlpha(activity, 0.5f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // The alpha is restored in this override, so the reader stays dimmed only while the pop-up
        // is open, whichever way it is closed through dismiss().
        DateFormatUtil.setBackgroundAlpha(activity, 1.0f);
        super.dismiss();
    }

    /**
     * Has one view type. The item count and each bound row come straight from the shared comments
     * list.
     */
    private class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {

        @NonNull
        @Override
        public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(activity).inflate(R.layout.item_chapter_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
            Comment comment = comments.get(position);
            // The default avatar drawable is used while an avatar loads or when it is not
            // available.
            ImageLoader.load(activity, comment.avatar, R.drawable.default_user_logo, holder.head);
            holder.name.setText(comment.nickname);
            holder.date.setText(DateFormatUtil.format(comment.createTime));
            holder.content.setText(comment.content);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    /**
     * Looks up its four views by id, one time per inflated row, and keeps them for reuse on
     * rebinding.
     */
    private static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;
        TextView date;
        TextView content;

        CommentHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
