/*
 * Connects ManagePopup to its inflated layout. For each of the four menu items the constructor
 * finds the view, stores it in the matching field and routes its clicks to the matching handler.
 * unbind clears the fields and detaches the listeners again. The views are also kept in fields of
 * their own, so unbind can still reach them after nulling the popup's fields.
 */
package com.cynezo.yuekan.shelf.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

public class ManagePopup_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which marks the binding as cleared.
   */
  private ManagePopup target;

  private View showModeView;

  private View editShelfView;

  private View readHistoryView;

  private View updatePushView;

  @UiThread
  public ManagePopup_ViewBinding(final ManagePopup target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its view is missing, so a layout without one of the ids fails at bind
    // time, with the field and method named in the message.
    view = Utils.findRequiredView(source, R.id.showMode, "field 'mShowMode' and method 'onShowModeClick'");
    target.mShowMode = Utils.castView(view, R.id.showMode, "field 'mShowMode'", TextView.class);
    showModeView = view;
    // Debouncing drops extra taps that arrive before the first has been handled, so a quick double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.editShelf, "field 'mEditShelf' and method 'onEditShelfClick'");
    target.mEditShelf = Utils.castView(view, R.id.editShelf, "field 'mEditShelf'", TextView.class);
    editShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditShelfClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.readHistory, "field 'mReadHistory' and method 'onReadHistoryClick'");
    target.mReadHistory = Utils.castView(view, R.id.readHistory, "field 'mReadHistory'", TextView.class);
    readHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadHistoryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.updatePush, "field 'mUpdatePush' and method 'onUpdatePushClick'");
    target.mUpdatePush = Utils.castView(view, R.id.updatePush, "field 'mUpdatePush'", TextView.class);
    updatePushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdatePushClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagePopup target = this.target;
    // A second unbind throws instead of running against views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShowMode = null;
    target.mEditShelf = null;
    target.mReadHistory = null;
    target.mUpdatePush = null;

    // Listeners are detached so the views, if they stay alive, no longer reach the popup.
    showModeView.setOnClickListener(null);
    showModeView = null;
    editShelfView.setOnClickListener(null);
    editShelfView = null;
    readHistoryView.setOnClickListener(null);
    readHistoryView = null;
    updatePushView.setOnClickListener(null);
    updatePushView = null;
  }
}
