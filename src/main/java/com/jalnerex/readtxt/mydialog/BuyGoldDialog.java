/*
 * Shows a recharge dialog with a grid of recharge options and two payment rows, one for Alipay and
 * one for WeChat. Tapping a grid item records its index, and tapping a payment row starts a
 * payment through RechargeManager for that index. When the recharge callback finds the user's gold
 * now covers the book's cost, the dialog closes. It then either hands control to the caller's
 * EventListen or buys the book itself by deducting gold, marking it paid in the database and
 * adding it to the library. Otherwise it only refreshes the balance text.
 */
package com.jalnerex.readtxt.mydialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.adapter.RechargeAdapter;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.manager.RechargeManager;
import com.jalnerex.readtxt.myview.RechargeGridView;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ImageUitl;

public class BuyGoldDialog extends Dialog implements android.view.View.OnClickListener {
    private RechargeGridView gridView;
    private RechargeAdapter adapter;
    /**
     * Static, so the last chosen grid index carries over to the next dialog instance and is
     * highlighted again in onCreate.
     */
    private static int position=0;
    private Context context;
    private View.OnClickListener clickListener;
    private ResourseBook book;
    private EventListen listenr;
    /**
     * Set by onClick just before goPay, which passes it to RechargeManager: true means WeChat,
     * false means Alipay.
     */
    private boolean isWxPay;// 是否选择微信支付
    private LinearLayout mAliPay; // 支付宝支付
    private LinearLayout mWechatPay; // 微信支付

    public BuyGoldDialog(Context context, int themeResId, ResourseBook book, EventListen listen) {
        super(context, themeResId);
        this.context = context;
        this.clickListener = clickListener;
        this.book = book;
        this.listenr = listen;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        // setText looks up recharge_text in the inflated layout, so it must run after
        // setContentView.
        setText();

        gridView = (RechargeGridView) findViewById(R.id.recharge_gv);
        adapter = new RechargeAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setSeclection(position);
        adapter.notifyDataSetChanged();
        ImageButton imageButton = (ImageButton) findViewById(R.id.recharge_close);
        imageButton.setOnClickListener(this);
        // A transparent selector leaves the adapter's own highlight of the selected index as the
        // only visual mark.
        gridView.setSelector(new ColorDrawable(0));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                position = index;
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
            }
        });
        mAliPay = (LinearLayout) findViewById(R.id.dialog_ali_fl);
        mWechatPay = (LinearLayout) findViewById(R.id.dialog_wechat_fl);
        mAliPay.setOnClickListener(this);
        mWechatPay.setOnClickListener(this);
    }

    public void setText() {
        TextView tx = (TextView) findViewById(R.id.recharge_text);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(18));
        // Rebuilt on every call from UserData's current goldNum, so calling it again after a
        // recharge shows the new balance.
        tx.setText("\u95b2\u621d\u7af5\u6d93\u5d88\u51bb,\u9353\u2540\u7d91:" + UserData.getInstance().goldNum
                + "\n\n\u95ab\u590b\u5ae8\u934f\u546d\ufffd\u5978\u567e\u68f0\ufffd");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            dismiss();
        }
        return super.onKeyUp(keyCode, event);
    }



    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 去支付
     */
    private void goPay() {
        // The callback compares gold with the book's cost after the recharge. If the recharge
        // falls short, the dialog stays open with the updated balance shown.
        RechargeManager.getInstance().rechare(isWxPay, position, getContext(), new EventListen() {
            @Override
            public void doInOver() {
                if (UserData.getInstance().goldNum >= book.getCost()) {
                    BuyGoldDialog.this.dismiss();
                    // A caller-supplied listener takes over the purchase. The dialog buys the book
                    // itself only when no listener was given.
                    if (listenr != null) {
                        listenr.doInOver();
                    } else {
                        buySuccess(context, book);
                    }

                } else {
                    setText();
                }
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_ali_fl:
                // Each payment row highlights itself, clears the other row's background and starts
                // the payment at once, so there is no separate confirm step.
                mAliPay.setBackgroundResource(R.drawable.pay_select_bg);
                mWechatPay.setBackground(null);
                isWxPay = false;
                goPay();
                break;
            case R.id.dialog_wechat_fl:
                mAliPay.setBackground(null);
                mWechatPay.setBackgroundResource(R.drawable.pay_select_bg);
                isWxPay = true;

                goPay();
                break;

            case R.id.recharge_close:
                dismiss();
                break;
        }
    }

    /**
     * 充值成功后处理
     * @param context
     * @param mBook
     */
    private void buySuccess(Context context, ResourseBook mBook) {
        // Records the purchase action, then subtracts the cost from the in-memory balance. For
        // example, 150 gold and a cost of 100 leaves 50.
        RechargeManager.getInstance().setAction(RechargeManager.ACTION_BUY, mBook.getName() + "\u95b2\u621d\u7af5\u7490\ue15d\u62f1");
        UserData.getInstance().goldNum -= mBook.getCost();
        mBook.setHaspay(2);
        DBHelper dbHelper = new DBHelper(context);
        ContentValues values = new ContentValues();
        values.put("haspay", 2);
        // haspay is set to 2 both on the object and on the database row whose id matches. The book
        // is then inserted into the library, and the single connection is closed afterwards.
        dbHelper.update(Const.RESOURSEBOOK, values, "id=?", new String[]{mBook.getId() + ""});
        dbHelper.insertLibrary(mBook);
        dbHelper.closeConnection();
        Toast.makeText(context, "\u7490\ue15d\u62f1\u93b4\u612c\u59db", Toast.LENGTH_SHORT).show();
    }

}
