/*
 * Fills a book page comment row holder's view fields from the row view and clears them in unbind.
 * Each view is found by id under source and cast to its type, and a missing or mistyped view
 * throws IllegalStateException naming the field when the holder is built. The row layout must hold
 * all eleven ids used here; unlike the full comment list's row, it needs no title or comment
 * count.
 */
package com.cynezo.yuekan.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.view.LevelView;
import com.cynezo.yuekan.common.view.RadiusImageView;
import com.cynezo.yuekan.common.view.textview.FixedTextView;

/**
 * Binds a book page comment row's views into a WorkDetailCommentAdapter.CommentListViewHolder.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates it; unbind reverses it.
 */
public class WorkDetailCommentAdapter$CommentListViewHolder_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the holder; null marks the binding cleared.
     */
    private WorkDetailCommentAdapter.CommentListViewHolder target;

    @UiThread
    public WorkDetailCommentAdapter$CommentListViewHolder_ViewBinding(WorkDetailCommentAdapter.CommentListViewHolder target, View source) {
        this.target = target;

        // titlePanel is bound as a plain View with no cast, so any view type with that id fits.
        target.titlePanel = Utils.findRequiredView(source, R.id.titlePanel, "field 'titlePanel'");
        target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", RadiusImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.level = Utils.findRequiredViewAsType(source, R.id.level, "field 'level'", LevelView.class);
        target.fansLevel = Utils.findRequiredViewAsType(source, R.id.fansLevel, "field 'fansLevel'", LevelView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.reward = Utils.findRequiredViewAsType(source, R.id.reward, "field 'reward'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FixedTextView.class);
        // ratingBar is read from R.id.score, not from an id of its own name.
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.score, "field 'ratingBar'", RatingBar.class);
        target.reply = Utils.findRequiredViewAsType(source, R.id.reply, "field 'reply'", TextView.class);
        target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkDetailCommentAdapter.CommentListViewHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // This binding sets no listeners, so nulling the holder's fields below is all that unbind
        // undoes.
        this.target = null;

        target.titlePanel = null;
        target.head = null;
        target.name = null;
        target.level = null;
        target.fansLevel = null;
        target.date = null;
        target.reward = null;
        target.content = null;
        target.ratingBar = null;
        target.reply = null;
        target.like = null;
    }
}
