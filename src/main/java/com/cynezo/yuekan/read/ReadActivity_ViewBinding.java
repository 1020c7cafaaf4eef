/*
 * Connects a reading screen's layout to its activity: it looks up each required view by resource
 * id, stores it in the activity's fields, and routes taps and checked-state changes to the
 * activity's handler methods. The constructor must run once the layout exists, and each lookup
 * fails with an exception naming the field or method if an id is missing or has the wrong type.
 * Every view that receives a listener is also kept in a private field here. That way unbind can
 * detach the listeners and clear the activity's view fields. unbind may be called only once per
 * binding.
 */
package com.cynezo.yuekan.read;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.view.radiusview.RadiusFrameLayout;
import com.cynezo.yuekan.read.view.MessageRollView;
import com.cynezo.yuekan.read.view.ReadView;

/**
 * The single shared resource is the target reference: while it is non-null the bindings are live,
 * and unbind clears it.
 */
public class ReadActivity_ViewBinding implements Unbinder {
  /**
   * Set once by the constructor and cleared by unbind; a null value makes a second unbind call
   * throw instead of touching views that were already cleared.
   */
  private ReadActivity target;

  /**
   * Each field below keeps a view that had a listener attached, including views the activity never
   * stores, so unbind can remove that listener without relying on the activity's fields.
   */
  private View readGuideView;
  private View navOrderView;
  private View catalogCheckView;
  private View backView;
  private View rewardView;
  private View markView;
  private View commentIconView;
  private View menuView;
  private View previousChapterView;
  private View nextChapterView;
  private View catalogOpenView;
  private View readSettingsView;
  private View nightModeView;
  private View downloadView;
  private View flipModeView;
  private View lineXLView;
  private View lineLView;
  private View lineMView;
  private View lineSView;
  private View bgColor0View;
  private View bgColor1View;
  private View bgColor2View;
  private View bgColor3View;
  private View bgColor4View;
  private View bgColor5View;
  private View autoPayButtonView;
  private View tucaoButtonView;
  private View navWxView;
  private View navWxcView;
  private View navQQView;
  private View navQzoneView;
  private View navSinaView;
  private View markCheckView;
  private View toDetailView;
  private View toCacheView;
  private View readMenuCommentView;
  private View readMenuLinkView;
  private View clickToDismissView;
  private View smallerFontView;
  private View largerFontView;

  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window; calling this before the content layout is set makes the first required lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadActivity_ViewBinding(final ReadActivity target, View source) {
    // Stored first so unbind can later check and clear it; the anonymous listeners below capture
    // the final parameter rather than this field.
    this.target = target;

    // The lookup finds the view by id and checks it against the given class, throwing an exception
    // that quotes the description string if the view is absent or of another type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mReadView = Utils.findRequiredViewAsType(source, R.id.readView, "field 'mReadView'", ReadView.class);
    target.mMessageRoll = Utils.findRequiredViewAsType(source, R.id.messageRoll, "field 'mMessageRoll'", MessageRollView.class);
    // Reused for every view that gets a listener: it holds the untyped view just long enough to
    // store it and attach the handler.
    View view;
    // The activity keeps this one as a plain View, so no cast is done; the same view goes into the
    // activity field and the local field used by unbind.
    view = Utils.findRequiredView(source, R.id.readGuide, "field 'mReadGuide' and method 'onReadGuideClick'");
    target.mReadGuide = view;
    readGuideView = view;
    // ButterKnife's debouncing listener drops further clicks until its re-enable task runs on the
    // main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReadGuideClick();
      }
    });
    // Views bound only as fields get no listener and no local field, so unbind just nulls them on
    // the activity.
    target.mCatalogPanel = Utils.findRequiredView(source, R.id.catalogPanel, "field 'mCatalogPanel'");
    target.mNavIsFinish = Utils.findRequiredViewAsType(source, R.id.navIsFinish, "field 'mNavIsFinish'", TextView.class);
    target.mCatalogNum = Utils.findRequiredViewAsType(source, R.id.catalogNum, "field 'mCatalogNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.navOrder, "field 'mNavOrder' and method 'onNavOrderClick'");
    // castView checks the type of the view already found; a wrong type in the layout throws here
    // with the field description instead of failing later in a handler.
    target.mNavOrder = Utils.castView(view, R.id.navOrder, "field 'mNavOrder'", TextView.class);
    navOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNavOrderClick();
      }
    });
    target.mCatalogView = Utils.findRequiredViewAsType(source, R.id.catalogView, "field 'mCatalogView'", RecyclerView.class);
    target.mMarkPanel = Utils.findRequiredView(source, R.id.markPanel, "field 'mMarkPanel'");
    target.mMarkNum = Utils.findRequiredViewAsType(source, R.id.markNum, "field 'mMarkNum'", TextView.class);
    target.mMarkView = Utils.findRequiredViewAsType(source, R.id.markView, "field 'mMarkView'", RecyclerView.class);
    target.mNoneMarkView = Utils.findRequiredView(source, R.id.noneMarkView, "field 'mNoneMarkView'");
    // A checked-change listener, not a click listener, so changes here are not debounced.
    view = Utils.findRequiredView(source, R.id.catalogCheck, "field 'mCatalogCheck' and method 'onCatalogCheckedChanged'");
    target.mCatalogCheck = Utils.castView(view, R.id.catalogCheck, "field 'mCatalogCheck'", RadioButton.class);
    catalogCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCatalogCheckedChanged(isChecked);
      }
    });
    target.mSettings = Utils.findRequiredView(source, R.id.settings, "field 'mSettings'");
    target.mSettingsTop = Utils.findRequiredViewAsType(source, R.id.settingsTop, "field 'mSettingsTop'", LinearLayout.class);
    // The ids settings1, settings2 and settings3 map in order onto the bottom, read-settings and
    // more panels; renaming ids in the layout means updating these three lines together.
    target.mSettingsBottom = Utils.findRequiredViewAsType(source, R.id.settings1, "field 'mSettingsBottom'", LinearLayout.class);
    target.mReadSettingsPanel = Utils.findRequiredViewAsType(source, R.id.settings2, "field 'mReadSettingsPanel'", LinearLayout.class);
    target.mSettingsMore = Utils.findRequiredViewAsType(source, R.id.settings3, "field 'mSettingsMore'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'onBackClick'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.reward, "field 'mReward' and method 'onRewardClick'");
    target.mReward = Utils.castView(view, R.id.reward, "field 'mReward'", ImageView.class);
    rewardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRewardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mark, "field 'mMark' and method 'onMarkClick'");
    target.mMark = Utils.castView(view, R.id.mark, "field 'mMark'", ImageView.class);
    markView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.commentIcon, "field 'mCommentIcon' and method 'onCommentClick'");
    target.mCommentIcon = Utils.castView(view, R.id.commentIcon, "field 'mCommentIcon'", ImageView.class);
    commentIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCommentClick();
      }
    });
    // The count text next to the comment icon is bound as a field only; the icon above carries the
    // click handler.
    target.mCommentNum = Utils.findRequiredViewAsType(source, R.id.commentNum, "field 'mCommentNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu, "field 'mMenu' and method 'onMenuClick'");
    target.mMenu = Utils.castView(view, R.id.menu, "field 'mMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMenuClick();
      }
    });
    // The field name is used as it stands; the view behind it is the chapterNav container, holding
    // the previous and next buttons and the page seek bar.
    target.mChapterBav = Utils.findRequiredView(source, R.id.chapterNav, "field 'mChapterBav'");
    view = Utils.findRequiredView(source, R.id.previousChapter, "field 'mPreviousChapter' and method 'onPreviousClick'");
    target.mPreviousChapter = Utils.castView(view, R.id.previousChapter, "field 'mPreviousChapter'", TextView.class);
    previousChapterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPreviousClick();
      }
    });
    // No listener is attached to this seek bar here, so any progress handling must be set up by
    // the activity itself.
    target.mPageSeekBar = Utils.findRequiredViewAsType(source, R.id.pageSeekBar, "field 'mPageSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.nextChapter, "field 'mNextChapter' and method 'onNextClick'");
    target.mNextChapter = Utils.castView(view, R.id.nextChapter, "field 'mNextChapter'", TextView.class);
    nextChapterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClick();
      }
    });
    // Container view only; its child buttons for the catalog, settings, night mode and download
    // are bound separately below.
    target.mBottomNav = Utils.findRequiredView(source, R.id.bottomNav, "field 'mBottomNav'");
    view = Utils.findRequiredView(source, R.id.catalogOpen, "field 'mCatalogOpen' and method 'onCatalogOpenClick'");
    target.mCatalogOpen = Utils.castView(view, R.id.catalogOpen, "field 'mCatalogOpen'", TextView.class);
    catalogOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCatalogOpenClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.readSettings, "field 'mReadSettings' and method 'onReadSettingsClick'");
    target.mReadSettings = Utils.castView(view, R.id.readSettings, "field 'mReadSettings'", TextView.class);
    readSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReadSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nightMode, "field 'mNightMode' and method 'onNightModeClick'");
    target.mNightMode = Utils.castView(view, R.id.nightMode, "field 'mNightMode'", TextView.class);
    nightModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNightModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "field 'mDownload' and method 'onDownloadClick'");
    target.mDownload = Utils.castView(view, R.id.download, "field 'mDownload'", TextView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDownloadClick();
      }
    });
    // Bound as a field only; the activity is responsible for attaching any change listener to the
    // brightness bar.
    target.mBrightnessSeekBar = Utils.findRequiredViewAsType(source, R.id.brightnessSeekBar, "field 'mBrightnessSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.flipMode, "field 'mFlipMode' and method 'onFlipModeClick'");
    target.mFlipMode = Utils.castView(view, R.id.flipMode, "field 'mFlipMode'", TextView.class);
    flipModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFlipModeClick();
      }
    });
    // Bound for display only; the size is changed through the smallerFont and largerFont buttons,
    // whose handlers are wired near the end of the constructor.
    target.mFontSize = Utils.findRequiredViewAsType(source, R.id.fontSize, "field 'mFontSize'", TextView.class);
    // Four line-spacing buttons, XL, L, M and S, each call a separate handler; none passes the
    // clicked view, so a handler knows which one fired only by being that handler.
    view = Utils.findRequiredView(source, R.id.lineXL, "field 'mLineXL' and method 'onLineXLClick'");
    target.mLineXL = Utils.castView(view, R.id.lineXL, "field 'mLineXL'", ImageView.class);
    lineXLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLineXLClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lineL, "field 'mLineL' and method 'onLineLClick'");
    target.mLineL = Utils.castView(view, R.id.lineL, "field 'mLineL'", ImageView.class);
    lineLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLineLClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lineM, "field 'mLineM' and method 'onLineMClick'");
    target.mLineM = Utils.castView(view, R.id.lineM, "field 'mLineM'", ImageView.class);
    lineMView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLineMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lineS, "field 'mLineS' and method 'onLineSClick'");
    target.mLineS = Utils.castView(view, R.id.lineS, "field 'mLineS'", ImageView.class);
    lineSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLineSClick();
      }
    });
    // Six background-colour swatches, numbered 0 to 5, follow the same pattern, each typed as
    // RadiusFrameLayout and each with its own handler.
    view = Utils.findRequiredView(source, R.id.bgColor0, "field 'mBgColor0' and method 'onBgColor0Click'");
    target.mBgColor0 = Utils.castView(view, R.id.bgColor0, "field 'mBgColor0'", RadiusFrameLayout.class);
    bgColor0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBgColor0Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgColor1, "field 'mBgColor1' and method 'onBgColor1Click'");
    target.mBgColor1 = Utils.castView(view, R.id.bgColor1, "field 'mBgColor1'", RadiusFrameLayout.class);
    bgColor1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBgColor1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgColor2, "field 'mBgColor2' and method 'onBgColor2Click'");
    target.mBgColor2 = Utils.castView(view, R.id.bgColor2, "field 'mBgColor2'", RadiusFrameLayout.class);
    bgColor2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBgColor2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgColor3, "field 'mBgColor3' and method 'onBgColor3Click'");
    target.mBgColor3 = Utils.castView(view, R.id.bgColor3, "field 'mBgColor3'", RadiusFrameLayout.class);
    bgColor3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBgColor3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgColor4, "field 'mBgColor4' and method 'onBgColor4Click'");
    target.mBgColor4 = Utils.castView(view, R.id.bgColor4, "field 'mBgColor4'", RadiusFrameLayout.class);
    bgColor4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBgColor4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgColor5, "field 'mBgColor5' and method 'onBgColor5Click'");
    target.mBgColor5 = Utils.castView(view, R.id.bgColor5, "field 'mBgColor5'", RadiusFrameLayout.class);
    bgColor5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBgColor5Click();
      }
    });
    // The CheckBox type is checked by castView first, so the CompoundButton cast below cannot fail
    // for this view.
    view = Utils.findRequiredView(source, R.id.autoPayButton, "field 'mAutoPayButton' and method 'onAutoPayCheckedChanged'");
    target.mAutoPayButton = Utils.castView(view, R.id.autoPayButton, "field 'mAutoPayButton'", CheckBox.class);
    autoPayButtonView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onAutoPayCheckedChanged(isChecked);
      }
    });
    // Same pattern as the auto-pay box: type checked as CheckBox, then handled through a
    // non-debounced checked-change listener that passes only the new state.
    view = Utils.findRequiredView(source, R.id.tucaoButton, "field 'mTucaoButton' and method 'onTucaoCheckedChanged'");
    target.mTucaoButton = Utils.castView(view, R.id.tucaoButton, "field 'mTucaoButton'", CheckBox.class);
    tucaoButtonView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onTucaoCheckedChanged(isChecked);
      }
    });
    // The read_menu_wx and read_menu_wxc views both call onWechatClick, and each passes the
    // clicked view so the handler can tell which one fired.
    view = Utils.findRequiredView(source, R.id.read_menu_wx, "field 'mNavWx' and method 'onWechatClick'");
    target.mNavWx = view;
    navWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWechatClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_menu_wxc, "field 'mNavWxc' and method 'onWechatClick'");
    target.mNavWxc = view;
    navWxcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWechatClick(clicked);
      }
    });
    // read_menu_qq and read_menu_qzone share onQQClick in the same way; for example, tapping
    // read_menu_qzone passes that view, not the read_menu_qq view.
    view = Utils.findRequiredView(source, R.id.read_menu_qq, "field 'mNavQQ' and method 'onQQClick'");
    target.mNavQQ = view;
    navQQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQQClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_menu_qzone, "field 'mNavQzone' and method 'onQQClick'");
    target.mNavQzone = view;
    navQzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQQClick(clicked);
      }
    });
    // Unlike the other share targets, this handler takes no argument, so it receives nothing about
    // which view was tapped.
    view = Utils.findRequiredView(source, R.id.read_menu_sina, "field 'mNavSina' and method 'onSinaClick'");
    target.mNavSina = view;
    navSinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSinaClick();
      }
    });
    // Bound for its method only; the activity has no field for it, and since castView is skipped,
    // a layout view that is not a CompoundButton would fail at the cast below with a
    // ClassCastException.
    view = Utils.findRequiredView(source, R.id.markCheck, "method 'onMarkCheckedChanged'");
    markCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onMarkCheckedChanged(isChecked);
      }
    });
    // Each of the remaining views is bound for its click handler only: the view lives solely in
    // this class's private field, which unbind uses to detach the listener.
    view = Utils.findRequiredView(source, R.id.toDetail, "method 'onToDetailClick'");
    toDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToDetailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toCache, "method 'onToCacheClick'");
    toCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToCacheClick();
      }
    });
    // A separate entry from the comment icon in the top bar, which calls onCommentClick instead.
    view = Utils.findRequiredView(source, R.id.read_menu_comment, "method 'onMenuCommentClick'");
    readMenuCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMenuCommentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_menu_link, "method 'onLinkClick'");
    readMenuLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLinkClick();
      }
    });
    // The clickToDismiss view routes taps to onClickToDismiss with the same click debouncing as
    // the other buttons.
    view = Utils.findRequiredView(source, R.id.clickToDismiss, "method 'onClickToDismiss'");
    clickToDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickToDismiss();
      }
    });
    // The smallerFont and largerFont buttons are paired; each calls its own handler with no
    // argument, leaving the activity to update the size and the fontSize text.
    view = Utils.findRequiredView(source, R.id.smallerFont, "method 'onSmallerClick'");
    smallerFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSmallerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.largerFont, "method 'onLargerClick'");
    largerFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLargerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the nulling below still reaches the
    // activity.
    ReadActivity target = this.target;
    // A second call finds the target already null and throws, which is the only guard against
    // double unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so even if a later step throws, a repeated call is still
    // rejected.
    this.target = null;

    // Nulling the activity's view fields drops its references to the layout; any activity code run
    // afterwards that touches these fields will meet null.
    target.mDrawerLayout = null;
    target.mReadView = null;
    target.mMessageRoll = null;
    target.mReadGuide = null;
    target.mCatalogPanel = null;
    target.mNavIsFinish = null;
    target.mCatalogNum = null;
    target.mNavOrder = null;
    target.mCatalogView = null;
    target.mMarkPanel = null;
    target.mMarkNum = null;
    target.mMarkView = null;
    target.mNoneMarkView = null;
    target.mCatalogCheck = null;
    target.mSettings = null;
    target.mSettingsTop = null;
    target.mSettingsBottom = null;
    target.mReadSettingsPanel = null;
    target.mSettingsMore = null;
    target.mBack = null;
    target.mReward = null;
    target.mMark = null;
    target.mCommentIcon = null;
    target.mCommentNum = null;
    target.mMenu = null;
    target.mChapterBav = null;
    target.mPreviousChapter = null;
    target.mPageSeekBar = null;
    target.mNextChapter = null;
    target.mBottomNav = null;
    target.mCatalogOpen = null;
    target.mReadSettings = null;
    target.mNightMode = null;
    target.mDownload = null;
    target.mBrightnessSeekBar = null;
    target.mFlipMode = null;
    target.mFontSize = null;
    target.mLineXL = null;
    target.mLineL = null;
    target.mLineM = null;
    target.mLineS = null;
    target.mBgColor0 = null;
    target.mBgColor1 = null;
    target.mBgColor2 = null;
    target.mBgColor3 = null;
    target.mBgColor4 = null;
    target.mBgColor5 = null;
    target.mAutoPayButton = null;
    target.mTucaoButton = null;
    target.mNavWx = null;
    target.mNavWxc = null;
    target.mNavQQ = null;
    target.mNavQzone = null;
    target.mNavSina = null;

    // Each listener is detached with the same setter that attached it, then the local reference is
    // dropped; the listeners hold the activity, so leaving them on live views would keep it
    // reachable.
    readGuideView.setOnClickListener(null);
    readGuideView = null;
    navOrderView.setOnClickListener(null);
    navOrderView = null;
    ((CompoundButton) catalogCheckView).setOnCheckedChangeListener(null);
    catalogCheckView = null;
    backView.setOnClickListener(null);
    backView = null;
    rewardView.setOnClickListener(null);
    rewardView = null;
    markView.setOnClickListener(null);
    markView = null;
    commentIconView.setOnClickListener(null);
    commentIconView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    previousChapterView.setOnClickListener(null);
    previousChapterView = null;
    nextChapterView.setOnClickListener(null);
    nextChapterView = null;
    catalogOpenView.setOnClickListener(null);
    catalogOpenView = null;
    readSettingsView.setOnClickListener(null);
    readSettingsView = null;
    nightModeView.setOnClickListener(null);
    nightModeView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    flipModeView.setOnClickListener(null);
    flipModeView = null;
    lineXLView.setOnClickListener(null);
    lineXLView = null;
    lineLView.setOnClickListener(null);
    lineLView = null;
    lineMView.setOnClickListener(null);
    lineMView = null;
    lineSView.setOnClickListener(null);
    lineSView = null;
    bgColor0View.setOnClickListener(null);
    bgColor0View = null;
    bgColor1View.setOnClickListener(null);
    bgColor1View = null;
    bgColor2View.setOnClickListener(null);
    bgColor2View = null;
    bgColor3View.setOnClickListener(null);
    bgColor3View = null;
    bgColor4View.setOnClickListener(null);
    bgColor4View = null;
    bgColor5View.setOnClickListener(null);
    bgColor5View = null;
    ((CompoundButton) autoPayButtonView).setOnCheckedChangeListener(null);
    autoPayButtonView = null;
    ((CompoundButton) tucaoButtonView).setOnCheckedChangeListener(null);
    tucaoButtonView = null;
    // The two views wired to onWechatClick each had their own listener instance, so both need
    // clearing, as do the pair wired to onQQClick.
    navWxView.setOnClickListener(null);
    navWxView = null;
    navWxcView.setOnClickListener(null);
    navWxcView = null;
    navQQView.setOnClickListener(null);
    navQQView = null;
    navQzoneView.setOnClickListener(null);
    navQzoneView = null;
    navSinaView.setOnClickListener(null);
    navSinaView = null;
    ((CompoundButton) markCheckView).setOnCheckedChangeListener(null);
    markCheckView = null;
    toDetailView.setOnClickListener(null);
    toDetailView = null;
    toCacheView.setOnClickListener(null);
    toCacheView = null;
    readMenuCommentView.setOnClickListener(null);
    readMenuCommentView = null;
    readMenuLinkView.setOnClickListener(null);
    readMenuLinkView = null;
    clickToDismissView.setOnClickListener(null);
    clickToDismissView = null;
    smallerFontView.setOnClickListener(null);
    smallerFontView = null;
    // After this final pair, no listener set by the constructor remains on any view, and every
    // field in this class is null.
    largerFontView.setOnClickListener(null);
    largerFontView = null;
  }
}
