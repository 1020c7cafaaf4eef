/*
 * Connects RewardPopup to its layout: the constructor finds the grid, the two balance labels and
 * the confirm button in source, casts each to its declared type, and routes confirm clicks to
 * onConfirmClick. unbind clears those fields and the confirm listener, and throws
 * IllegalStateException if called a second time.
 */
package com.cynezo.yuekan.work.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

public class RewardPopup_ViewBinding implements Unbinder {
    private RewardPopup target;
    private View viewConfirm;

    @UiThread
    public RewardPopup_ViewBinding(final RewardPopup target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is missing or the view is not of the given
        // class.
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
        target.mMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoney'", TextView.class);
        target.mVoucher = Utils.findRequiredViewAsType(source, R.id.voucher, "field 'mVoucher'", TextView.class);
        view = Utils.findRequiredView(source, R.id.confirm, "field 'mConfirm' and method 'onConfirmClick'");
        // The confirm view is found once and then cast, so the field and the click listener use
        // the same instance.
        target.mConfirm = Utils.castView(view, R.id.confirm, "field 'mConfirm'", TextView.class);
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RewardPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGridView = null;
        target.mMoney = null;
        target.mVoucher = null;
        target.mConfirm = null;

        // The listener is removed through the saved reference because target.mConfirm was just
        // cleared.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
