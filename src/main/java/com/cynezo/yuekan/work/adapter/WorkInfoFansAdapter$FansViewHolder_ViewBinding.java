/*
 * Sets a fan holder's head field from its item view when built and nulls it on unbind, keeping the
 * holder as target until then.
 */
package com.cynezo.yuekan.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

/**
 * Binds a fan's avatar into a WorkInfoFansAdapter.FansViewHolder.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates it; unbind reverses it.
 */
public class WorkInfoFansAdapter$FansViewHolder_ViewBinding implements Unbinder {
    private WorkInfoFansAdapter.FansViewHolder target;

    @UiThread
    public WorkInfoFansAdapter$FansViewHolder_ViewBinding(WorkInfoFansAdapter.FansViewHolder target, View source) {
        this.target = target;

        target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkInfoFansAdapter.FansViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the field means a second unbind hits the check above and throws
        // instead of running again.
        this.target = null;

        target.head = null;
    }
}
