/*
 * ButterKnife binding for SettingActivity: the constructor finds seven required views, stores the
 * logout and cache views into the activity's fields, and attaches a debouncing click listener that
 * forwards each view's click to the matching activity method. Each bound view is also kept here so
 * that unbind can detach its listener and drop the reference, breaking the link between the views
 * and the activity. unbind may run once; a second call throws.
 */
package com.cynezo.yuekan.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.view.BoyiItemView;
import com.cynezo.yuekan.common.view.textview.MagnetTextView;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View logOutView;
  private View clearMemoryItemView;
  private View pushManageItemView;
  private View autoBuyManageItemView;
  private View modifyInfoItemView;
  private View recommendItemView;
  private View aboutUsItemView;
  /**
   * Uses the window's decor view as the root, so every id is searched across the activity's whole
   * content.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an error naming the field and method when the id is missing from the
    // layout, and castView does the same when the view is not of the expected class.
    view = Utils.findRequiredView(source, R.id.logOut, "field 'mLogOut' and method 'onLogOutClick'");
    target.mLogOut = Utils.castView(view, R.id.logOut, "field 'mLogOut'", MagnetTextView.class);
    logOutView = view;
    // DebouncingOnClickListener ignores a click that follows another before the previous one has
    // been handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogOutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearMemoryItem, "field 'mClearMemory' and method 'onClearMemoryItemClick'");
    target.mClearMemory = Utils.castView(view, R.id.clearMemoryItem, "field 'mClearMemory'", BoyiItemView.class);
    clearMemoryItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearMemoryItemClick();
      }
    });
    // Views that have only a click method are not stored on the activity; they are held here only
    // so unbind can reach them.
    view = Utils.findRequiredView(source, R.id.pushManageItem, "method 'onPushManageItemClick'");
    pushManageItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPushManageItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.autoBuyManageItem, "method 'onAutoBuyManageItemClick'");
    autoBuyManageItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoBuyManageItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyInfoItem, "method 'onModifyInfoItemClick'");
    modifyInfoItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyInfoItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.recommendItem, "method 'onRecommendItemClick'");
    recommendItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecommendItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.aboutUsItem, "method 'onAboutUsItemClick'");
    aboutUsItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutUsItemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Setting target to null below is what makes a second call fail this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogOut = null;
    target.mClearMemory = null;

    // Removing the listeners means the views no longer hold anonymous classes that reference the
    // activity.
    logOutView.setOnClickListener(null);
    logOutView = null;
    clearMemoryItemView.setOnClickListener(null);
    clearMemoryItemView = null;
    pushManageItemView.setOnClickListener(null);
    pushManageItemView = null;
    autoBuyManageItemView.setOnClickListener(null);
    autoBuyManageItemView = null;
    modifyInfoItemView.setOnClickListener(null);
    modifyInfoItemView = null;
    recommendItemView.setOnClickListener(null);
    recommendItemView = null;
    aboutUsItemView.setOnClickListener(null);
    aboutUsItemView = null;
  }
}
