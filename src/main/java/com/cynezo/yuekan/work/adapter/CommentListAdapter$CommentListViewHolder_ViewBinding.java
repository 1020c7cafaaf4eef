/*
 * Fills a comment-list row holder's view fields from the row view and clears them again in unbind.
 * The constructor finds each view by id under source and casts it. It throws IllegalStateException
 * with the field name when a view is absent or of another class, so a row layout that lacks one
 * fails as soon as the holder is built. This row also binds a title panel, a title and a comment
 * count, which the book page's comment row lacks.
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
 * Binds a comment row's views into a CommentListAdapter.CommentListViewHolder.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates it; unbind reverses it.
 */
public class CommentListAdapter$CommentListViewHolder_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the holder's fields; null after unbind.
     */
    private CommentListAdapter.CommentListViewHolder target;

    @UiThread
    public CommentListAdapter$CommentListViewHolder_ViewBinding(CommentListAdapter.CommentListViewHolder target, View source) {
        this.target = target;

        // titlePanle is bound as a plain View, so any view type with R.id.titlePanel fits. The
        // field name and the id are spelled differently.
        target.titlePanle = Utils.findRequiredView(source, R.id.titlePanel, "field 'titlePanle'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.commentCount = Utils.findRequiredViewAsType(source, R.id.commentCount, "field 'commentCount'", TextView.class);
        target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", RadiusImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.level = Utils.findRequiredViewAsType(source, R.id.level, "field 'level'", LevelView.class);
        target.fansLevel = Utils.findRequiredViewAsType(source, R.id.fansLevel, "field 'fansLevel'", LevelView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.reward = Utils.findRequiredViewAsType(source, R.id.reward, "field 'reward'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FixedTextView.class);
        // The field ratingBar is filled from R.id.score.
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.score, "field 'ratingBar'", RatingBar.class);
        target.reply = Utils.findRequiredViewAsType(source, R.id.reply, "field 'reply'", TextView.class);
        target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentListAdapter.CommentListViewHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields, so the binding counts as cleared from here on.
        this.target = null;

        // This binding sets no listeners, so unbind only drops the field references.
        target.titlePanle = null;
        target.title = null;
        target.commentCount = null;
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
