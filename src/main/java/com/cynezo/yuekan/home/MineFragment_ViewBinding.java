/*
 * Connects MineFragment to its inflated views. The constructor looks up each required view by id,
 * stores it in the fragment's fields, and attaches debounced click listeners that call the
 * fragment's @OnClick methods. Views used only for clicks are kept in private fields so that
 * unbind can detach their listeners. unbind clears the fragment's view fields and every listener
 * and can succeed only once; a second call throws IllegalStateException.
 */
package com.cynezo.yuekan.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.view.BoyiItemView;
import com.cynezo.yuekan.common.view.LevelView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as cleared.
   */
  private MineFragment target;

  /**
   * Each of these view fields holds a clickable view so that unbind can remove its listener; they
   * are used only in the constructor and in unbind.
   */
  private View commentItemView;

  private View inviteFriendItemView;

  private View messageView;

  private View monthVipItemView;

  private View readHistoryItemView;

  private View settingItemView;

  private View signItemView;

  private View accountItemView;

  private View visitorBindView;

  private View helpItemView;

  private View infoLayoutView;

  /**
   * source is the root that is searched. findRequiredView fails when an id is missing, so every id
   * listed here must exist in the layout, including rows such as readHistoryItem that have no
   * field.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // Reused for each id that needs both a field and a listener.
    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", PullRefreshLayout.class);
    target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refreshHeader, "field 'mRefreshHeader'", RefreshHeaderView.class);
    // The description string appears only in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.message, "field 'mMessage' and method 'onMessageClick'");
    target.mMessage = view;
    messageView = view;
    // Debounced, so a quick burst of taps calls onMessageClick once instead of starting several
    // activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClick();
      }
    });
    target.mMessageTag = Utils.findRequiredView(source, R.id.messageTag, "field 'mMessageTag'");
    view = Utils.findRequiredView(source, R.id.infoLayout, "field 'mInfoLayout' and method 'onInfoLayoutClick'");
    target.mInfoLayout = view;
    infoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInfoLayoutClick();
      }
    });
    target.mHead = Utils.findRequiredViewAsType(source, R.id.head, "field 'mHead'", ImageView.class);
    target.mVipTag = Utils.findRequiredViewAsType(source, R.id.vipTag, "field 'mVipTag'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mSex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'mSex'", ImageView.class);
    target.mLevel = Utils.findRequiredViewAsType(source, R.id.level, "field 'mLevel'", LevelView.class);
    target.mVip = Utils.findRequiredViewAsType(source, R.id.vip, "field 'mVip'", LevelView.class);
    target.mUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'mUid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.visitorBind, "field 'mVisitorBind' and method 'onVisitorBindClick'");
    // castView checks that the found view is a TextView before assigning it, so a wrong widget
    // type in the layout fails here with the field name in the message.
    target.mVisitorBind = Utils.castView(view, R.id.visitorBind, "field 'mVisitorBind'", TextView.class);
    visitorBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVisitorBindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signItem, "field 'mSignItem' and method 'onSignItemClick'");
    target.mSignItem = Utils.castView(view, R.id.signItem, "field 'mSignItem'", BoyiItemView.class);
    signItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.accountItem, "field 'mAccountItem' and method 'onAccountItemClick'");
    target.mAccountItem = Utils.castView(view, R.id.accountItem, "field 'mAccountItem'", BoyiItemView.class);
    accountItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccountItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.monthVipItem, "field 'mMonthVipItem' and method 'onMonthVipItemClick'");
    target.mMonthVipItem = Utils.castView(view, R.id.monthVipItem, "field 'mMonthVipItem'", BoyiItemView.class);
    monthVipItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMonthVipItemClick();
      }
    });
    // Rows with only a click method have no fragment field; the found view is kept only in this
    // binding.
    view = Utils.findRequiredView(source, R.id.readHistoryItem, "method 'onReadHistoryItemClick'");
    readHistoryItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadHistoryItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inviteFriendItem, "method 'onInviteFriendItemClick'");
    inviteFriendItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInviteFriendItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.commentItem, "method 'onCommentItemClick'");
    commentItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.helpItem, "method 'onHelpItemClick'");
    helpItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingItem, "method 'onSettingItemClick'");
    settingItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingItemClick();
      }
    });
  }

  /**
   * Clears the fragment's view fields first, then removes each kept view's listener and drops the
   * view.
   */
  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second call fails here, before it would touch the view fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every @BindView field of the fragment is null, so fragment code must not touch
    // those views once unbind has run.
    target.mRefreshLayout = null;
    target.mRefreshHeader = null;
    target.mMessage = null;
    target.mMessageTag = null;
    target.mInfoLayout = null;
    target.mHead = null;
    target.mVipTag = null;
    target.mName = null;
    target.mSex = null;
    target.mLevel = null;
    target.mVip = null;
    target.mUid = null;
    target.mVisitorBind = null;
    target.mSignItem = null;
    target.mAccountItem = null;
    target.mMonthVipItem = null;

    // The anonymous listeners capture the fragment, so removing them cuts the link from the views
    // back to it.
    messageView.setOnClickListener(null);
    messageView = null;
    infoLayoutView.setOnClickListener(null);
    infoLayoutView = null;
    visitorBindView.setOnClickListener(null);
    visitorBindView = null;
    signItemView.setOnClickListener(null);
    signItemView = null;
    accountItemView.setOnClickListener(null);
    accountItemView = null;
    monthVipItemView.setOnClickListener(null);
    monthVipItemView = null;
    readHistoryItemView.setOnClickListener(null);
    readHistoryItemView = null;
    inviteFriendItemView.setOnClickListener(null);
    inviteFriendItemView = null;
    commentItemView.setOnClickListener(null);
    commentItemView = null;
    helpItemView.setOnClickListener(null);
    helpItemView = null;
    settingItemView.setOnClickListener(null);
    settingItemView = null;
  }
}
