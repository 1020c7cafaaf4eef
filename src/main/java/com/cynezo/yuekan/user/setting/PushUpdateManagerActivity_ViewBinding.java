/*
 * Connects PushUpdateManagerActivity's annotated fields and click methods to views found under a
 * given root, or under the window's decor view by default. It wires the open-all and close-all
 * views to onOpenAllClick and onCloseAllClick through debouncing listeners. It keeps those two
 * views so unbind can remove their listeners and set every bound field back to null. unbind may
 * run only once; a second call throws.
 */
package com.cynezo.yuekan.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;

public class PushUpdateManagerActivity_ViewBinding implements Unbinder {
    private PushUpdateManagerActivity target;

    private View closeAllView;
    private View openAllView;

    @UiThread
    public PushUpdateManagerActivity_ViewBinding(PushUpdateManagerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PushUpdateManagerActivity_ViewBinding(final PushUpdateManagerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or the view has a different type; the
        // description string names the field in that error.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", PullRefreshLayout.class);
        target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refreshHeader, "field 'mRefreshHeader'", RefreshHeaderView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        // Each clickable view is stored in a field as well as bound, because unbind needs it later
        // to remove the listener.
        view = Utils.findRequiredView(source, R.id.closeAll, "field 'mCloseAll' and method 'onCloseAllClick'");
        target.mCloseAll = Utils.castView(view, R.id.closeAll, "field 'mCloseAll'", TextView.class);
        closeAllView = view;
        // DebouncingOnClickListener drops clicks that follow too quickly, so a quick double tap
        // does not start two setPushState requests.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onCloseAllClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.openAll, "field 'mOpenAll' and method 'onOpenAllClick'");
        target.mOpenAll = Utils.castView(view, R.id.openAll, "field 'mOpenAll'", TextView.class);
        openAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onOpenAllClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PushUpdateManagerActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared before the fields, so any later unbind call reaches the exception
        // above.
        this.target = null;

        target.mRefreshLayout = null;
        target.mRefreshHeader = null;
        target.mRecyclerView = null;
        target.mCloseAll = null;
        target.mOpenAll = null;

        // The listeners are removed so these views no longer hold references back to the activity.
        closeAllView.setOnClickListener(null);
        closeAllView = null;
        openAllView.setOnClickListener(null);
        openAllView = null;
    }

}
