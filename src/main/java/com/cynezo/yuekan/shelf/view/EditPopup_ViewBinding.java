/*
 * Connects EditPopup to its inflated layout. The constructor finds the delete view, stores it in
 * mDelete and routes its clicks to onDeleteClick, and unbind undoes both. Each binding can be
 * unbound only once.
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

public class EditPopup_ViewBinding implements Unbinder {
  private EditPopup target;

  private View deleteView;

  @UiThread
  public EditPopup_ViewBinding(final EditPopup target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the delete view, so a missing id fails at bind time with the
    // field and method named in the message.
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'onDeleteClick'");
    target.mDelete = Utils.castView(view, R.id.delete, "field 'mDelete'", TextView.class);
    deleteView = view;
    // Debouncing drops repeated taps that arrive before the first click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPopup target = this.target;
    // A second unbind throws instead of running against views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDelete = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
