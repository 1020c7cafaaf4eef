/*
 * Sets a recommended-book holder's cover and title from the views under source when it is
 * constructed, and nulls them on unbind; target stays set from construction until that unbind.
 */
package com.cynezo.yuekan.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

/**
 * Binds a recommended book card's views into a WorkDetailRecommendAdapter.RecommendViewHolder.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates it; unbind reverses it.
 */
public class WorkDetailRecommendAdapter$RecommendViewHolder_ViewBinding implements Unbinder {
    private WorkDetailRecommendAdapter.RecommendViewHolder target;

    @UiThread
    public WorkDetailRecommendAdapter$RecommendViewHolder_ViewBinding(WorkDetailRecommendAdapter.RecommendViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing under source or the view is not of the given
        // class, and the quoted field name goes into that error message.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkDetailRecommendAdapter.RecommendViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The holder's fields are released so it keeps no views after unbinding.
        target.cover = null;
        target.title = null;
    }
}
