/*
 * Assigns the three text views and the delete view from a bookmark row to the holder's fields, and
 * sets them back to null on unbind. The title, content and date lookups also check the view type,
 * while delete is taken as a plain View.
 */
package com.cynezo.yuekan.read.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

/**
 * Binds a bookmark row's views into a MarkAdapter.MarkViewHolder.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates it; unbind reverses it.
 */
public class MarkAdapter$MarkViewHolder_ViewBinding implements Unbinder {
    private MarkAdapter.MarkViewHolder target;

    @UiThread
    public MarkAdapter$MarkViewHolder_ViewBinding(MarkAdapter.MarkViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id, and the typed ones also throw on a
        // view of the wrong class.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        // delete is untyped, so any view kind with this id is accepted.
        target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MarkAdapter.MarkViewHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the check above, before the fields
        // are touched.
        this.target = null;

        target.title = null;
        target.content = null;
        target.date = null;
        target.delete = null;
    }
}
