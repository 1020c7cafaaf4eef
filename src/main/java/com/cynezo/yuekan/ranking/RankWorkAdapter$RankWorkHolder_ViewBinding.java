/*
 * Fills a ranking row holder's six view fields by looking up ids in the row view, and clears them
 * again on unbind. The holder's sortTitle field takes the view with id classify, so the field name
 * and the layout id differ.
 */
package com.cynezo.yuekan.ranking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

public class RankWorkAdapter$RankWorkHolder_ViewBinding implements Unbinder {
  private RankWorkAdapter.RankWorkHolder target;

  @UiThread
  public RankWorkAdapter$RankWorkHolder_ViewBinding(RankWorkAdapter.RankWorkHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row layout or the view is not an
    // ImageView. A layout change that removes one of these ids therefore fails at bind time.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.sortTitle = Utils.findRequiredViewAsType(source, R.id.classify, "field 'sortTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankWorkAdapter.RankWorkHolder target = this.target;
    // A second unbind throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.sort = null;
    target.title = null;
    target.description = null;
    target.author = null;
    target.sortTitle = null;
  }
}
