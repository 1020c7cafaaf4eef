/*
 * Shows the gold balance and a grid of recharge options. Tapping an option selects it and shows
 * its price from Const.money. Tapping the Alipay or WeChat row highlights that row and starts a
 * recharge through RechargeManager for the selected index. When the manager calls doInOver,
 * initData rebuilds the balance text and the grid.
 */
package com.jalnerex.readtxt.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.adapter.RechargeAdapter;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.manager.RechargeManager;
import com.jalnerex.readtxt.user.UserData;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ViewGroup viewGroup;
    private GridView rechargeView;
    private LinearLayout mAliPay;
    private LinearLayout mWechatPay;
    private TextView goldText;          //金币数
    private RechargeAdapter adapter;    //适配器
    private boolean isWxPay;            //支付方式
    /**
     * Static, so the selected index persists across instances of this activity; it indexes both
     * Const.money and the adapter's selection.
     */
    private static int position = 0;   //选中的充值项
    private TextView payMoney; //充值金额

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void initView() {
        rechargeView = (GridView) findViewById(R.id.user_grid);
        goldText = findViewById(R.id.user_moneytext);
        mAliPay = findViewById(R.id.ali_fl);
        mWechatPay = findViewById(R.id.wechat_fl);
        mAliPay.setOnClickListener(this);
        mWechatPay.setOnClickListener(this);
        payMoney = findViewById(R.id.user_payinfo);
        payMoney.setText("支付金额："+Const.money[position]+"元");
        viewGroup = findViewById(R.id.native_container);
        rechargeView.setOnItemClickListener(this);
        initData();
    }


    private void initData() {
        goldText.setText("我的金币:"+ UserData.getInstance().goldNum);
        setRechargeView();
    }

    //充值列表布局设置
    private void setRechargeView() {
        // The options are laid out in two rows: columns = ceil(gold.length / 2), so 5 options give
        // 3 columns.
        int columns = (Const.gold.length+1)/2;
        // With ScreenWidth 1080, rbwidth is 345 and rbheight 340, so 3 columns make the grid
        // 3*345+15 = 1050 wide with 340-wide columns.
        int rbwidth = Const.ScreenWidth/3 - 15;
        int rbheight = Const.ScreenWidth/3 - 20;
        int width = rbwidth * columns;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width+15, LinearLayout.LayoutParams.MATCH_PARENT);
        rechargeView.setLayoutParams(params);
        rechargeView.setColumnWidth(rbheight);
        rechargeView.setHorizontalSpacing(5);
        rechargeView.setVerticalSpacing(5);
        rechargeView.setStretchMode(GridView.NO_STRETCH);
        rechargeView.setNumColumns(columns);
        rechargeView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new RechargeAdapter(this);
        rechargeView.setAdapter(adapter);
        // Restores the highlight to the stored selection each time the grid is rebuilt.
        adapter.setSeclection(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ali_fl: //支付宝
                mAliPay.setBackgroundResource(R.drawable.pay_select_bg);
                mWechatPay.setBackground(null);
                isWxPay = false;
                // isWxPay selects WeChat Pay (true) or Alipay (false) for the same selected
                // position.
                RechargeManager.getInstance().rechare(isWxPay, position, this, new EventListen() {
                    @Override
                    public void doInOver() {
                        initData();
                    }
                },null);
                break;
            case R.id.wechat_fl: //微信
                mAliPay.setBackground(null);
                mWechatPay.setBackgroundResource(R.drawable.pay_select_bg);
                isWxPay = true;
                RechargeManager.getInstance().rechare(isWxPay, position, this, new EventListen() {
                    @Override
                    public void doInOver() {
                        initData();
                    }
                },null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSeclection(position);
        adapter.notifyDataSetChanged();
        // The parameter shadows the static field, so the field is written through the class name.
        RechargeActivity.position = position;
        payMoney.setText("支付金额："+Const.money[RechargeActivity.position]+"元");
    }
}
