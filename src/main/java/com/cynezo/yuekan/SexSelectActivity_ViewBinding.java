/*
 * Connects the jump, boy and girl views to SexSelectActivity's matching click methods. Each
 * connection goes through a DebouncingOnClickListener, which filters rapid repeat clicks. The
 * views are kept so that unbind can detach those listeners later.
 */
package com.cynezo.yuekan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SexSelectActivity_ViewBinding implements Unbinder {
  private SexSelectActivity target;

  private View viewBoy;

  private View viewGirl;

  private View viewJump;

  @UiThread
  public SexSelectActivity_ViewBinding(SexSelectActivity target) {
    // Looks the views up under the window's decor view, so the activity's content has to be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SexSelectActivity_ViewBinding(final SexSelectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing under source; the string names the method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.jump, "method 'onJumpClick'");
    viewJump = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onJumpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.boy, "method 'onBoyClick'");
    viewBoy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBoyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.girl, "method 'onGirlClick'");
    viewGirl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGirlClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener drops the reference it holds to target, so the views no longer keep
    // the activity reachable.
    viewJump.setOnClickListener(null);
    viewJump = null;
    viewBoy.setOnClickListener(null);
    viewBoy = null;
    viewGirl.setOnClickListener(null);
    viewGirl = null;
  }
}
