/*
 * Binds a catalog row's title, status and hot views by id into a
 * CatalogAdapter.CatalogViewHolder's fields, and clears those fields on unbind. A missing view
 * fails the binding, with the field's name in the error.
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
 * Binds a catalog row's views into a CatalogAdapter.CatalogViewHolder.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates it; unbind reverses it.
 */
public class CatalogAdapter$CatalogViewHolder_ViewBinding implements Unbinder {
    private CatalogAdapter.CatalogViewHolder target;

    @UiThread
    public CatalogAdapter$CatalogViewHolder_ViewBinding(CatalogAdapter.CatalogViewHolder target, View source) {
        this.target = target;

        // Only title is cast to TextView; status and hot stay plain Views.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.status = Utils.findRequiredView(source, R.id.status, "field 'status'");
        target.hot = Utils.findRequiredView(source, R.id.hot, "field 'hot'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CatalogAdapter.CatalogViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any second unbind throw, so each binding is
        // released once.
        this.target = null;

        // Afterwards the holder keeps no references to the row's views.
        target.title = null;
        target.status = null;
        target.hot = null;
    }
}
