/*
 * Binds BindPhoneNumActivity's views and click handlers. It looks up required views in the
 * activity's decor view or in a given root, assigns them to the annotated fields, and wires the
 * getAuthCode and complete views to their handler methods through DebouncingOnClickListener. The
 * bound views are kept so that unbind can detach their listeners and null the fields. unbind works
 * only once, because a second call finds the target already cleared and throws.
 */
package com.cynezo.yuekan.user.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.view.PowerEditText;

public class BindPhoneNumActivity_ViewBinding implements Unbinder {
  private BindPhoneNumActivity target;

  private View getAuthCodeView;

  private View completeView;

  @UiThread
  public BindPhoneNumActivity_ViewBinding(BindPhoneNumActivity target) {
    // Uses the activity's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneNumActivity_ViewBinding(final BindPhoneNumActivity target, View source) {
    this.target = target;

    View view;
    target.mPhoneNum = Utils.findRequiredViewAsType(source, R.id.phoneNum, "field 'mPhoneNum'", EditText.class);
    target.mAuthCode = Utils.findRequiredViewAsType(source, R.id.authCode, "field 'mAuthCode'", PowerEditText.class);
    // A single lookup serves both the mGetAuthCode field and its click handler, so the description
    // names both in case the view is missing.
    view = Utils.findRequiredView(source, R.id.getAuthCode, "field 'mGetAuthCode' and method 'OnGetAuthCodeClick'");
    target.mGetAuthCode = Utils.castView(view, R.id.getAuthCode, "field 'mGetAuthCode'", TextView.class);
    getAuthCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnGetAuthCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.complete, "method 'onCompleteClick'");
    completeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCompleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneNumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneNum = null;
    target.mAuthCode = null;
    target.mGetAuthCode = null;

    // Listeners are removed before the references are dropped, so the views can no longer call
    // into the activity.
    getAuthCodeView.setOnClickListener(null);
    getAuthCodeView = null;
    completeView.setOnClickListener(null);
    completeView = null;
  }
}
