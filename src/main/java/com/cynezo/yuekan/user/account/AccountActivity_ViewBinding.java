/*
 * Binds an AccountActivity's views by resource id. The constructor assigns the money and voucher
 * TextViews straight into the activity's fields. It attaches click listeners that forward five
 * views' clicks to the matching activity handler methods. Those five views are kept in fields so
 * that unbind() can detach their listeners and clear every reference. unbind() is meant to run
 * once, after binding.
 */
package com.cynezo.yuekan.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity activity;

  /**
   * Kept only so unbind() can remove this view's listener; the two TextViews need no such field
   * because they are stored on the activity.
   */
  private View rechargeView;

  private View voucherItemView;

  private View rechargeItemView;

  private View consumeItemView;

  private View voucherBtView;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity activity) {
    // Uses the window's decor view as the root, so the activity's content must already be set or
    // the lookups below fail.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity activity, View source) {
    this.activity = activity;

    View view;
    // The quoted description only feeds the exception message thrown when the id is absent or the
    // view is not a TextView.
    activity.mMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoney'", TextView.class);
    activity.mVoucher = Utils.findRequiredViewAsType(source, R.id.voucher, "field 'mVoucher'", TextView.class);
    view = Utils.findRequiredView(source, R.id.recharge, "method 'onRechargeClick'");
    rechargeView = view;
    // Debouncing drops a repeated tap that arrives before the pending click has been handled, so
    // the handler does not fire twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onRechargeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.voucherItem, "method 'onVoucherItemClick'");
    voucherItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onVoucherItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rechargeItem, "method 'onRechargeItemClick'");
    rechargeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onRechargeItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.consumeItem, "method 'onConsumeItemClick'");
    consumeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onConsumeItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.voucherBt, "method 'onVoucherBtClick'");
    voucherBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onVoucherBtClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity activity = this.activity;
    // A null activity means unbind() already ran, so a second call fails instead of dereferencing
    // the cleared view fields.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mMoney = null;
    activity.mVoucher = null;

    // Detaching the listeners matters because each anonymous listener captures the activity and
    // would otherwise keep it reachable from the views.
    rechargeView.setOnClickListener(null);
    rechargeView = null;
    voucherItemView.setOnClickListener(null);
    voucherItemView = null;
    rechargeItemView.setOnClickListener(null);
    rechargeItemView = null;
    consumeItemView.setOnClickListener(null);
    consumeItemView = null;
    voucherBtView.setOnClickListener(null);
    voucherBtView = null;
  }
}
