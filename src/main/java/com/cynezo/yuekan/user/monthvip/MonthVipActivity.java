/*
 * Shows the user's monthly VIP state and the works that can be read with it. initData registers on
 * EventBus, draws the state and loads the works. The state is drawn again from the AppUser
 * whenever a login, loaded user info or a paid monthly VIP is posted, and onDestroy unregisters.
 * The works come from one post to PATH on an io thread; onWorks replaces the whole list, while a
 * failure shows the wrong layout, whose retry loads again. Tapping open leads to the recharge page
 * when the user is logged in and to LoginActivity otherwise.
 */
package com.cynezo.yuekan.user.monthvip;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.pay.MonthVipRechargeActivity;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包月：用户的包月状态（开通或续费），以及包月可读的作品。谁都可以打开，开通要先登录。
 */
public class MonthVipActivity extends BaseActivity {

    private static final String PATH = "/work/monthly";

    private TextView mVipState;
    private TextView mOpen;

    /**
     * Filled only by onWorks and read by workAdapter, which is created with the page so initView
     * can attach it.
     */
    private List<Work> works = new ArrayList<>();
    private WorkAdapter workAdapter = new WorkAdapter();

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("包月专区");
        setContentView(R.layout.activity_month_vip);
        mVipState = (TextView) findViewById(R.id.vipState);
        mOpen = (TextView) findViewById(R.id.open);
        mOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is chosen at each tap, so a login made meanwhile leads straight to
                // the recharge page.
                boolean login = YueKan.getAppUser().isLogin();
                startActivity(new Intent(context, login ? MonthVipRechargeActivity.class : LoginActivity.class));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(workAdapter);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so the events above reach the page while
        // it exists.
        EventBus.getDefault().register(this);
        bindVipState();
        loadWorks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** 10000 a login, 10002 the user's info loaded, 10028 the monthly VIP was paid (it refreshes the user). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 10000 || msg.what == AppUser.INFO_LOADED || msg.what == 10028) {
            bindVipState();
        }
    }

    private void bindVipState() {
        AppUser user = YueKan.getAppUser();
        // The user is shown as VIP only when logged in and the expiry, in seconds like
        // currentSeconds, is still ahead; an expiry equal to now counts as over.
        boolean vip = user.isLogin() && user.monthVipExpireTime > DateFormatUtil.currentSeconds();
        // The expiry is written as yyyy-MM-dd into the format string; a non-VIP sees "未开通包月".
        mVipState.setText(vip ? String.format(Locale.getDefault(), monthVipExpireFormat,
                DateFormatUtil.format(user.monthVipExpireTime, "yyyy-MM-dd")) : "未开通包月");
        // The same button reads as renew for a VIP and as open otherwise; its click target does
        // not depend on this.
        mOpen.setText(vip ? monthVipRenewText : monthVipOpenText);
    }

    @Override
    protected void onRetry() {
        // The loading layout is shown again before the request, so the reply or failure handlers
        // can hide it as on the first load.
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadWorks();
    }

    private void loadWorks() {
        // The list needs no parameters, so an empty JSON object is encoded.
        addDisposable(ApiClient.getInstance().post(PATH, ApiClient.buildParams(PATH, ApiClient.encode(JsonUtil.newObject())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        onWorks(JsonUtil.parse(data));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                        // The loading layout is replaced by the wrong layout, from which onRetry
                        // starts over.
                        loadingLayout.setVisibility(View.GONE);
                        wrongLayout.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void onWorks(JSONObject json) {
        // Loading is hidden for any reply that arrives; a server error then shows the wrong layout
        // instead of the content.
        loadingLayout.setVisibility(View.GONE);
        String serverNo = JsonUtil.getString(json, "ServerNo");
        if (!"SN000".equals(serverNo)) {
            wrongLayout.setVisibility(View.VISIBLE);
            Api.handleServerError(context, serverNo);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        // The list is cleared first, so a retry after a partial load does not repeat works.
        works.clear();
        JSONArray lists = JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "ResultData"), "lists");
        // A missing array leaves the list empty, and the adapter then shows the "暂时没有包月作品" row.
        for (int i = 0; lists != null && i < lists.length(); i++) {
            works.add(BeanParser.parseWork(JsonUtil.getJSONObject(lists, i)));
        }
        workAdapter.notifyDataSetChanged();
    }

    private class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new WorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ranking_work, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("暂时没有包月作品");
                return;
            }
            // The work is final so the click listener can open its detail page by its id as "wid".
            final Work work = works.get(position);
            WorkViewHolder workHolder = (WorkViewHolder) holder;
            ImageLoader.load(context, work.cover, R.drawable.default_work_cover, workHolder.cover);
            workHolder.title.setText(work.title);
            workHolder.description.setText(work.description);
            workHolder.author.setText(work.author);
            workHolder.classify.setText(work.category);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    intent.putExtra("wid", work.id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list still yields one row, the NoneViewHolder, with view type 0.
            return works.size() == 0 ? 1 : works.size();
        }

        @Override
        public int getItemViewType(int position) {
            return works.size() == 0 ? 0 : 1;
        }
    }

    /** A row of item_ranking_work without its rank number. */
    private static class WorkViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView description;
        TextView author;
        TextView classify;

        WorkViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.sort).setVisibility(View.GONE);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            author = (TextView) itemView.findViewById(R.id.author);
            classify = (TextView) itemView.findViewById(R.id.classify);
        }
    }
}
