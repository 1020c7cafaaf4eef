/*
 * Shows the user's profile, balance, sign-in streak and monthly VIP state on a pull-to-refresh
 * page, and routes each tappable row to another activity, or to LoginActivity when no user is
 * logged in. initView inflates the layout into contentLayout and binds the views. initData then
 * registers on the EventBus, resets the views to logged-out defaults and, for a logged-in user,
 * fills them and starts a refresh. Refresh results arrive later as a Message in onEventBus, which
 * stops the spinner and rebinds whichever part of the page changed. Most click handlers reuse one
 * Intent field and set its target class before each start.
 */
package com.cynezo.yuekan.home;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.BaseFragment;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.view.BoyiItemView;
import com.cynezo.yuekan.common.view.LevelView;
import com.cynezo.yuekan.pay.MonthVipRechargeActivity;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.shelf.ReadHistoryActivity;
import com.cynezo.yuekan.user.UserCommentListActivity;
import com.cynezo.yuekan.user.UserInfoModifyActivity;
import com.cynezo.yuekan.user.account.AccountActivity;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.user.message.MessageActivity;
import com.cynezo.yuekan.user.monthvip.MonthVipActivity;
import com.cynezo.yuekan.user.setting.SettingActivity;
import com.cynezo.yuekan.user.setting.UserHelpActivity;
import com.cynezo.yuekan.user.sign.SignAndWelfareActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    PullRefreshLayout mRefreshLayout;
    @BindView(R.id.refreshHeader)
    RefreshHeaderView mRefreshHeader;
    @BindView(R.id.message)
    View mMessage;
    @BindView(R.id.messageTag)
    View mMessageTag;
    @BindView(R.id.infoLayout)
    View mInfoLayout;
    @BindView(R.id.head)
    ImageView mHead;
    @BindView(R.id.vipTag)
    ImageView mVipTag;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.sex)
    ImageView mSex;
    @BindView(R.id.level)
    LevelView mLevel;
    @BindView(R.id.vip)
    LevelView mVip;
    @BindView(R.id.uid)
    TextView mUid;
    @BindView(R.id.visitorBind)
    TextView mVisitorBind;
    @BindView(R.id.signItem)
    BoyiItemView mSignItem;
    @BindView(R.id.accountItem)
    BoyiItemView mAccountItem;
    @BindView(R.id.monthVipItem)
    BoyiItemView mMonthVipItem;

    /**
     * Shared by most click handlers; each sets the target class before starting, so the activity
     * opened matches the row that was tapped.
     */
    private Intent intent = new Intent();

    @Override
    protected void initView() {
        // The base title bar and loading layout are hidden so the inflated page is visible at
        // once, with no loading phase.
        titleBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Inflating with contentLayout as the root attaches the layout to it and returns
        // contentLayout, so ButterKnife searches inside it; every @BindView field is null until
        // this line runs.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.fragment_mine, contentLayout));

        // The refresh header drives refresh through refreshListener.
        mRefreshHeader.setOnRefreshListener(refreshListener);
        // The buttons inside these two item views get their own listeners, separate from the
        // @OnClick handlers on the whole row, so the button opens a payment screen while the rest
        // of the row opens the account or VIP page.
        mAccountItem.getButton().setOnClickListener(rechargeClickListener);
        mMonthVipItem.getButton().setOnClickListener(monthVipClickListener);

    }

    @Override
    protected void initData() {
        // Registering before startRefresh lets the fragment receive the message that ends the
        // refresh started below; onDestroy undoes this.
        EventBus.getDefault().register(this);

        // The page is first put into its logged-out state, and bindUserInfo then overwrites it for
        // a logged-in user.
        resetViews();
        if (YueKan.getAppUser().isLogin()) {
            bindUserInfo();
            // Starts the header's refresh animation; onEventBus stops it when INFO_LOADED or
            // REFRESH_FAILED arrives.
            mRefreshLayout.startRefresh();
        }
    }

    @Override
    protected void trackPage(boolean visible) {
        super.trackPage(visible);
        if (visible && YueKan.getAppUser().isLogin()) {
            YueKan.getAppUser().refresh();
        }
    }

    /**
     * Puts the page into its logged-out state: the pull header is disabled, numbers are formatted
     * with 0 (uid 0, account 0 and 0, sign days 0), and the month-VIP and sign buttons get their
     * default texts, colors and bordered backgrounds. It runs at start and on LOGOUT, so it has to
     * undo whatever bindUserInfo sets.
     */
    private void resetViews() {
        // Without a header the page cannot be pulled, so a logged-out user cannot start a refresh;
        // bindUserInfo turns the header back on.
        mRefreshLayout.setHasHeader(false);
        mMessageTag.setVisibility(View.GONE);

        mHead.setImageResource(R.drawable.default_user_head_boy);
        mVipTag.setImageResource(R.drawable.user_vip_close);
        mName.setText(defaultName);
        mSex.setVisibility(View.GONE);
        mLevel.setVisibility(View.GONE);
        mVip.setVisibility(View.GONE);
        // The uid stays visible here as 0, whereas bindUserInfo hides it for visitors.
        mUid.setText(String.format(Locale.getDefault(), uidFormat, 0));
        mUid.setVisibility(View.VISIBLE);
        mVisitorBind.setVisibility(View.GONE);

        mAccountItem.setSubTitle(String.format(Locale.getDefault(), accountFormat, 0, 0));
        mAccountItem.setButton(accountButtonText);

        mMonthVipItem.setSubTitle("");
        mMonthVipItem.setButton(ThemeColors.monthVipOpenText);
        mMonthVipItem.getButton().setTextColor(monthVipTextColor);
        mMonthVipItem.getButton().setBackgroundResource(R.drawable.shape_transparent_corner_20dp_gold_border);

        mSignItem.setSubTitle(String.format(Locale.getDefault(), signFormat, 0));
        mSignItem.setButton(signButtonText);
        mSignItem.getButton().setTextColor(signTextColor);
        mSignItem.getButton().setBackgroundResource(R.drawable.shape_transparent_corner_20dp_green_border);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        switch (msg.what) {
            case AppUser.LOGOUT:
                resetViews();
                break;
            case AppUser.INFO_LOADED:
                // The check avoids stopping a layout that is not refreshing, for example when the
                // load was started by trackPage rather than by a pull.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.stopRefresh();
                }
                bindUserInfo();
                break;
            // Only the head, name and gender are rebound for this code; level, balance and VIP
            // fields stay as they are.
            case 10009:
                bindUserProfile();
                break;
            case AppUser.REFRESH_FAILED:
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.stopRefresh();
                }
                break;
            case 10006:
                // Updates only the account subtitle, using the current money and voucher values.
                mAccountItem.setSubTitle(String.format(Locale.getDefault(), accountFormat, YueKan.getAppUser().money, YueKan.getAppUser().voucher));
                break;
            case 10013:
                mSignItem.setSubTitle(String.format(Locale.getDefault(), signFormat, YueKan.getAppUser().signDays));
                // This is a plain string match, so lastSignDate must be non-null and use the same
                // yyyy-MM-dd form that DateFormatUtil.format gives for today.
                mSignItem.setButton(YueKan.getAppUser().lastSignDate.equals(DateFormatUtil.format("yyyy-MM-dd")) ? signedButtonText : signButtonText);
                break;
        }
    }

    /**
     * Fills the whole page from the current AppUser and re-enables pull-to-refresh. Visitors
     * (isVisitor) get a level but no VIP level or uid, and see the visitorBind prompt instead. The
     * month-VIP subtitle shows an expiry date only when isMonthVip is set, and is empty otherwise.
     */
    private void bindUserInfo() {
        mRefreshLayout.setHasHeader(true);
        // Head, name and gender are bound by the same method the 10009 message uses.
        bindUserProfile();
        AppUser user = YueKan.getAppUser();
        mMessageTag.setVisibility(user.hasNewMessage ? View.VISIBLE : View.GONE);
        mLevel.setLevel(user.level);
        mVip.setVipLevel(user.vip);
        mVip.setVisibility(user.isVisitor ? View.GONE : View.VISIBLE);
        mUid.setText(String.format(Locale.getDefault(), uidFormat, user.userId));
        mUid.setVisibility(user.isVisitor ? View.GONE : View.VISIBLE);
        mVisitorBind.setVisibility(user.isVisitor ? View.VISIBLE : View.GONE);
        mSignItem.setSubTitle(String.format(Locale.getDefault(), signFormat, user.signDays));
        mSignItem.setButton(YueKan.getAppUser().lastSignDate.equals(DateFormatUtil.format("yyyy-MM-dd")) ? signedButtonText : signButtonText);
        mAccountItem.setSubTitle(String.format(Locale.getDefault(), accountFormat, user.money, user.voucher));
        // monthVipExpireTime is passed to DateFormatUtil.format with the yyyy-MM-dd pattern to
        // build the expiry text.
        mMonthVipItem.setSubTitle(user.isMonthVip ? String.format(Locale.getDefault(), monthVipExpireFormat, DateFormatUtil.format(user.monthVipExpireTime, "yyyy-MM-dd")) : "");
        mMonthVipItem.setButton(user.isMonthVip ? monthVipRenewText : monthVipOpenText);
        // The badge compares monthVipExpireTime with DateFormatUtil.currentSeconds() rather than reading
        // isMonthVip. Both values must use the same time unit.
        mVipTag.setImageResource(user.monthVipExpireTime > DateFormatUtil.currentSeconds() ? R.drawable.user_vip_open : R.drawable.user_vip_close);
    }

    private void bindUserProfile() {
        AppUser user = YueKan.getAppUser();
        // default_user_logo is the image used by ImageLoader, while resetViews shows
        // default_user_head_boy for a logged-out user.
        ImageLoader.load(context, user.head, R.drawable.default_user_logo, mHead);
        mName.setText(user.nickname);
        // The icon is shown first so that gender 1 or 2 shows an icon; any other value, including
        // 0, hides it again in the default branch.
        mSex.setVisibility(View.VISIBLE);
        switch (user.gender) {
            case 1:
                mSex.setImageResource(R.drawable.boyi_sex_icon_boy);
                break;
            case 2:
                mSex.setImageResource(R.drawable.boyi_sex_icon_girl);
                break;
            default:
                mSex.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData. Without it the bus would keep a reference to this
        // fragment after destruction and keep calling onEventBus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A pull calls refresh. The spinner stops when 10002 or 10003 reaches onEventBus.
     */
    private BaseHeaderView.RefreshListener refreshListener = new BaseHeaderView.RefreshListener() {
        @Override
        public void onRefresh(BaseHeaderView header) {
            YueKan.getAppUser().refresh();
        }
    };

    /**
     * A logged-in user gets an analytics event and the recharge screen; anyone else goes to login
     * with no event.
     */
    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (YueKan.getAppUser().isLogin()) {
                MobclickAgent.onEvent(context, "wo_3");
                intent.setClass(context, RechargeActivity.class);
            } else {
                intent.setClass(context, LoginActivity.class);
            }
            startActivity(intent);
        }
    };
    /**
     * Same pattern as rechargeClickListener, for the month-VIP payment screen.
     */
    private View.OnClickListener monthVipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (YueKan.getAppUser().isLogin()) {
                MobclickAgent.onEvent(context, "wo_4");
                intent.setClass(context, MonthVipRechargeActivity.class);
            } else {
                intent.setClass(context, LoginActivity.class);
            }
            startActivity(intent);
        }
    };

    @OnClick(R.id.visitorBind)
    void onVisitorBindClick() {
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.message)
    void onMessageClick() {
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "wo_1");
            intent.setClass(context, MessageActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.infoLayout)
    void onInfoLayoutClick() {
        // Visitors count as logged in but are sent to login rather than to the profile editor.
        if (YueKan.getAppUser().isLogin() && !YueKan.getAppUser().isVisitor) {
            intent.setClass(context, UserInfoModifyActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.signItem)
    void onSignItemClick() {
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "wo_2");
            intent.setClass(context, SignAndWelfareActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.accountItem)
    void onAccountItemClick() {
        if (YueKan.getAppUser().isLogin()) {
            intent.setClass(context, AccountActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.monthVipItem)
    void onMonthVipItemClick() {
        // There is no login check, so the month-VIP page opens for anyone; its button goes through
        // monthVipClickListener instead.
        intent.setClass(context, MonthVipActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.readHistoryItem)
    void onReadHistoryItemClick() {
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "wo_6");
            intent.setClass(context, ReadHistoryActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.inviteFriendItem)
    void onInviteFriendItemClick() {
        MobclickAgent.onEvent(context, "wo_5");
        intent.setClass(context, BoyiWebActivity.class);
        // The page is passed to BoyiWebActivity as two string extras, index and path.
        intent.putExtra("index", "http://share.example");
        intent.putExtra("path", "/sc/invite/index");
        startActivity(intent);
    }

    @OnClick(R.id.commentItem)
    void onCommentItemClick() {
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "wo_7");
            intent.setClass(context, UserCommentListActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.helpItem)
    void onHelpItemClick() {
        MobclickAgent.onEvent(context, "wo_8");
        intent.setClass(context, UserHelpActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.settingItem)
    void onSettingItemClick() {
        MobclickAgent.onEvent(context, "wo_9");
        // Uses a new Intent rather than the shared field.
        startActivity(new Intent(context, SettingActivity.class));
    }

}
