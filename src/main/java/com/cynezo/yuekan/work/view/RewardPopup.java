/*
 * Bottom popup for tipping a work: it loads reward options from the server into a grid, tracks one
 * selected option, and makes the confirm button either tip or lead to recharge depending on
 * whether the user's balance covers the amount. The grid always holds one extra cell after the
 * options, which closes this popup and opens RewardDialog for a custom amount. rewardItems,
 * selectedIndex and adapter are shared by the load callback, the grid click listener, the adapter
 * and the submit path, and selectedIndex is -1 until an option is chosen. show must be called with
 * the source id, which both the tip request and the custom dialog pass on.
 */
package com.cynezo.yuekan.work.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.RewardItem;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.pay.RechargeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打赏弹出框
 */
public class RewardPopup extends PopupWindow implements ThemeColors {

    @BindView(R.id.gridView)
    GridView mGridView;
    @BindView(R.id.money)
    TextView mMoney;
    @BindView(R.id.voucher)
    TextView mVoucher;
    @BindView(R.id.confirm)
    TextView mConfirm;

    private BaseActivity activity;
    private Work work;
    /**
     * Set by show and passed to Api.reward and RewardDialog; it is 0 until show runs.
     */
    private int sourceId;

    public RewardPopup(BaseActivity activity, Work work) {
        this.activity = activity;
        this.work = work;
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_reward_popup, null, false);
        setContentView(v);
        // Binding has to precede the use of mGridView below.
        ButterKnife.bind(this, v);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popup_slide_alpha_bottom_style);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一项为自定义打赏
                if (position == rewardItems.size()) {
                    dismiss();
                    RewardDialog.showRewardDialog(activity, work, sourceId);
                } else {
                    // Redrawing moves the highlight, then the balance is rechecked for the newly
                    // chosen amount.
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    updateConfirmText();
                }
            }
        });
        // The adapter exists before loading starts, because the load callback calls
        // notifyDataSetChanged on it.
        adapter = new RewardAdapter();
        mGridView.setAdapter(adapter);
        // Loading starts at construction, so options may arrive before or after show is called.
        loadRewards();
    }

    /**
     * 加载打赏选项
     */
    private void loadRewards() {
        Api.getRewardOptions(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String ServerNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(ServerNo)) {
                    JSONObject ResultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(ResultData, "status") == 1) {
                        JSONArray lists = JsonUtil.getJSONArray(ResultData, "lists");
                        // A missing "lists" array leaves rewardItems unchanged.
                        for (int i = 0; lists != null && i < lists.length(); i++) {
                            RewardItem reward = BeanParser.parseRewardItem(JsonUtil.getJSONObject(lists, i));
                            // Items are appended, so each load adds to whatever the list already
                            // holds.
                            rewardItems.add(reward);
                        }
                        // The first option flagged defaultSelected 1 wins; for flags [0,1,1] index
                        // 1 is selected.
                        for (int i = 0; i < rewardItems.size(); i++) {
                            if (rewardItems.get(i).defaultSelected == 1) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        // Without any default flag the first option is chosen; with an empty list
                        // selectedIndex stays -1 and the confirm text is left untouched.
                        if (selectedIndex == -1 && rewardItems.size() > 0) selectedIndex = 0;
                        adapter.notifyDataSetChanged();
                        if (selectedIndex != -1) updateConfirmText();
                    } else {
                        YueKan.toast(YueKan.FAIL, JsonUtil.getString(ResultData, "msg"));
                        // A non-1 status, like a server-level error below, closes the popup after
                        // reporting it.
                        dismiss();
                    }
                } else {
                    Api.handleServerError(activity, ServerNo);
                    dismiss();
                }
            }

            @Override
            public void onFailure(String result) {}
        });

    }

    /**
     * 刷新确定按钮文字
     */
    private void updateConfirmText() {
        // Requires selectedIndex to be in range; both callers only reach this after a valid
        // selection.
        RewardItem reward = rewardItems.get(selectedIndex);
        // currencyType 1 is compared with money, any other type with voucher; for amount 500,
        // money 300 gives "充值" while money 500 gives "打赏", since an equal balance counts as
        // enough.
        if (reward.currencyType == 1) {
            mConfirm.setText(reward.amount > YueKan.getAppUser().money ? "充值" : "打赏");
        } else {
            mConfirm.setText(reward.amount > YueKan.getAppUser().voucher ? "充值" : "打赏");
        }
    }

    /**
     * Options in server order; the grid shows them plus one trailing custom cell.
     */
    private List<RewardItem> rewardItems =new ArrayList<>();
    private RewardAdapter adapter;
    /**
     * Index into rewardItems of the highlighted option, or -1 before any is chosen.
     */
    private int selectedIndex = -1;

    /**
     * 打赏选项适配器
     */
    private class RewardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the options for the custom-amount cell at the end.
            return rewardItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The trailing position gets the custom-amount layout; every other cell shows its
            // amount with a unit chosen by currencyType.
            if (position == rewardItems.size()) {
                return LayoutInflater.from(activity).inflate(R.layout.item_reward_diy, parent, false);
            }
            RewardItem item = rewardItems.get(position);
            TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_reward_normal, parent, false);
            // currencyType 1 uses one unit suffix and any other type the second; amount 100 with
            // type 1 shows "100阅币".
            textView.setText(String.format(Locale.getDefault(), item.currencyType == 1 ? "%d阅币" : "%d阅点", item.amount));
            // Selected and normal cells differ in both text color (from ThemeColors) and
            // background shape.
            textView.setTextColor(selectedIndex == position ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
            textView.setBackgroundResource(selectedIndex == position ? R.drawable.shape_reward_item_select : R.drawable.shape_reward_item_normal);
            return textView;
        }
    }

    /**
     * 显示
     */
    public void show(View parent, int sourceId) {
        // Balances are read from the app user each time the popup opens, so they reflect values
        // refreshed since the last show.
        this.sourceId = sourceId;
        mMoney.setText(String.valueOf(YueKan.getAppUser().money));
        mVoucher.setText(String.valueOf(YueKan.getAppUser().voucher));
        // Dims the activity window while the popup is open; dismiss restores it.
        DateFormatUtil.setBackgroundAlpha(activity, 0.5f);
        showAtLocation(parent, Gravity.BOTTOM,0, 0);
    }

    @Override
    public void dismiss() {
        // Restores full alpha on every close path before the PopupWindow closes.
        DateFormatUtil.setBackgroundAlpha(activity, 1.0f);
        super.dismiss();
    }

    /**
     * 打赏 or 充值
     */
    @OnClick(R.id.confirm)
    void onConfirmClick() {
        // The choice rests on the label set by updateConfirmText, so any text other than "打赏"
        // leads to recharge.
        if (mConfirm.getText().toString().equals("打赏")) {
            submitReward();
        } else {
            dismiss();
            // Logs an analytics event before opening the recharge screen.
            MobclickAgent.onEvent(activity,"zf-1");
            Intent intent =new Intent(activity, RechargeActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打赏
     */
    private void submitReward() {
        // Reads the selected option; selectedIndex has to be valid here.
        RewardItem item = rewardItems.get(selectedIndex);
        int rid = item.id;
        int amount = item.amount;
        // Each listed amount logs its own analytics event before the request; other amounts log
        // nothing.
        switch (amount){
            case 100:MobclickAgent.onEvent(activity,"zf-22");
                break;
            case 500:MobclickAgent.onEvent(activity,"zf-24");
                break;
            case 1000:MobclickAgent.onEvent(activity,"zf-26");
                break;
            case 1999:MobclickAgent.onEvent(activity,"zf-28");
                break;
            case 2999:MobclickAgent.onEvent(activity,"zf-30");
                break;
            case 10000:MobclickAgent.onEvent(activity,"zf-32");

        }
        activity.showLoading("打赏中···");
        // Sends the work id, option id, amount and the sourceId stored by show.
        Api.reward(work.id, rid, amount, sourceId, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                activity.hideLoading();
                String ServerNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(ServerNo)) {
                    JSONObject ResultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(ResultData, "status") == 1) {
                        // On status 1 the popup closes, the user's balances are refreshed, and
                        // work.id is posted with what 10030 on EventBus.
                        dismiss();
                        YueKan.getAppUser().refresh();
                        Message message = Message.obtain();
                        message.what = 10030;
                        message.obj = work.id;
                        EventBus.getDefault().post(message);
                        YueKan.toast(YueKan.SUCCESS, "谢谢小主的赞赏！～");
                        // Logs a paired success event for the same listed amounts, reading
                        // selectedIndex again at callback time.
                        switch (rewardItems.get(selectedIndex).amount){
                            case 100:MobclickAgent.onEvent(activity,"zf-23");
                                break;
                            case 500:MobclickAgent.onEvent(activity,"zf-25");
                                break;
                            case 1000:MobclickAgent.onEvent(activity,"zf-27");
                                break;
                            case 1999:MobclickAgent.onEvent(activity,"zf-29");
                                break;
                            case 2999:MobclickAgent.onEvent(activity,"zf-31");
                                break;
                            case 10000:MobclickAgent.onEvent(activity,"zf-33");
                        }
                    } else {
                        // A failed status keeps the popup open so another option can be picked.
                        YueKan.toast(YueKan.FAIL, JsonUtil.getString(ResultData, "msg"));
                    }
                } else {
                    // Server-level errors close the popup before Api.handleServerError runs.
                    dismiss();
                    Api.handleServerError(activity, ServerNo);
                }
            }

            @Override
            public void onFailure(String result) {
                // On network failure the loader is hidden and the popup stays open.
                activity.hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }
}
