/*
 * Connects HomeActivity to its layout in ButterKnife style. The constructor finds four radio
 * buttons and a view pager under a root view and stores them in the activity's fields. It routes
 * each button's checked-change events to a handler method on the activity. It also keeps each
 * button view, so unbind can later remove the listeners and clear the activity's fields. Each
 * instance is meant to be unbound once. A second unbind throws.
 */
package com.cynezo.yuekan.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;
  private View radioBookShelfView;
  private View radioBookStoreView;
  private View radioBookHotView;
  private View radioMineView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // The decor view is used as the root, so the search covers the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.radioBookShelf, "field 'mRadioBookShelf' and method 'onRadioBookShelfCheck'");
    // castView checks that the found view is a RadioButton before it is stored on the activity.
    target.mRadioBookShelf = Utils.castView(view, R.id.radioBookShelf, "field 'mRadioBookShelf'", RadioButton.class);
    // The view is kept only so unbind can detach its listener.
    radioBookShelfView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The handler runs on both check and uncheck, so it receives false as well as true.
        target.onRadioBookShelfCheck(isChecked);
      }
    });
    // Events from the store button go to onRadioRecommendCheck.
    view = Utils.findRequiredView(source, R.id.radioBookStore, "field 'mRadioBookStore' and method 'onRadioRecommendCheck'");
    target.mRadioBookStore = Utils.castView(view, R.id.radioBookStore, "field 'mRadioBookStore'", RadioButton.class);
    radioBookStoreView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRadioRecommendCheck(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radioBookHot, "field 'mRadioBookHot' and method 'onRadioBookHotCheck'");
    target.mRadioBookHot = Utils.castView(view, R.id.radioBookHot, "field 'mRadioBookHot'", RadioButton.class);
    radioBookHotView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRadioBookHotCheck(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radioMine, "field 'mRadioMine' and method 'onRadioMineCheck'");
    target.mRadioMine = Utils.castView(view, R.id.radioMine, "field 'mRadioMine'", RadioButton.class);
    radioMineView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRadioMineCheck(isChecked);
      }
    });
    // The pager gets no listener, so no separate view field is kept for it.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A null target marks the bindings as already cleared, so a repeated unbind fails here instead
    // of dereferencing null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from holding the bound views after unbind.
    target.mRadioBookShelf = null;
    target.mRadioBookStore = null;
    target.mRadioBookHot = null;
    target.mRadioMine = null;
    target.mViewPager = null;

    ((CompoundButton) radioBookShelfView).setOnCheckedChangeListener(null);
    radioBookShelfView = null;
    ((CompoundButton) radioBookStoreView).setOnCheckedChangeListener(null);
    radioBookStoreView = null;
    ((CompoundButton) radioBookHotView).setOnCheckedChangeListener(null);
    radioBookHotView = null;
    ((CompoundButton) radioMineView).setOnCheckedChangeListener(null);
    radioMineView = null;
  }
}
