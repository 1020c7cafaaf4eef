/*
 * Shows the balances stored in AppUser, asks AppUser to refresh them, and redraws whenever an
 * EventBus message reports new ones. Registration happens in initData and is undone in onDestroy,
 * so messages arrive only while the screen exists. ButterKnife binds the two TextViews and the
 * click methods after setContentView. The three record entries open the same web activity and
 * differ only in the path.
 */
package com.cynezo.yuekan.user.account;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.pay.RechargeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的账户：阅币和阅点余额、充值、阅点说明，以及充值、消费和阅点记录（网页）。
 */
public class AccountActivity extends BaseActivity {

    @BindView(R.id.money)
    TextView mMoney;
    @BindView(R.id.voucher)
    TextView mVoucher;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backClickListener);
        titleBar.setMiddleText("我的账户");
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setContentView(R.layout.activity_account);
        // bind must follow setContentView, since it looks the views up in that layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Registering before refresh() lets a quick reply still reach onEventBus.
        EventBus.getDefault().register(this);
        // The stored balances show at once; the server's arrive with 10002.
        bindBalance();
        YueKan.getAppUser().refresh();
    }

    private void bindBalance() {
        mMoney.setText(String.valueOf(YueKan.getAppUser().money));
        mVoucher.setText(String.valueOf(YueKan.getAppUser().voucher));
    }

    /** 10002 the user's info was loaded (after a recharge too), 10006 the balances changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        // ThreadMode.MAIN delivers on the main thread, so the TextViews can be set directly.
        if (msg.what == AppUser.INFO_LOADED || msg.what == 10006) {
            bindBalance();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the bus no longer delivers to, or holds, this activity.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.recharge)
    void onRechargeClick() {
        startActivity(new Intent(context, RechargeActivity.class));
    }

    @OnClick(R.id.voucherBt)
    void onVoucherBtClick() {
        startActivity(new Intent(context, VoucherHelpActivity.class));
    }

    @OnClick(R.id.rechargeItem)
    void onRechargeItemClick() {
        openRecords("/sc/account/recharge_log");
    }

    @OnClick(R.id.consumeItem)
    void onConsumeItemClick() {
        openRecords("/sc/account/consume_log");
    }

    @OnClick(R.id.voucherItem)
    void onVoucherItemClick() {
        openRecords("/sc/account/voucher_log");
    }

    /** The record pages are web pages on the account host, as the vouchers help is. */
    private void openRecords(String path) {
        // Each record kind differs only in the path extra.
        Intent intent = new Intent(context, BoyiWebActivity.class);
        intent.putExtra("index", "http://books.example");
        intent.putExtra("path", path);
        startActivity(intent);
    }
}
