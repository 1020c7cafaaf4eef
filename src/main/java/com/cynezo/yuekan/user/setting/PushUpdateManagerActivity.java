/*
 * Lists the user's works, each with a push switch. loadPushList fills the shared pushItems list
 * and PushAdapter displays it. Tapping a row toggles that work, and the open-all and close-all
 * buttons change every work. Each change goes to Api.setPush and, once the server confirms it, is
 * copied into pushItems before the list and buttons are redrawn. initData registers with EventBus
 * and onDestroy unregisters; a matching event clears the list and reloads it.
 */
package com.cynezo.yuekan.user.setting;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送更新的作品管理页面
 */

public class PushUpdateManagerActivity extends BaseActivity {

    @BindView(R.id.refreshLayout)
    PullRefreshLayout mRefreshLayout;
    @BindView(R.id.refreshHeader)
    RefreshHeaderView mRefreshHeader;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.closeAll)
    TextView mCloseAll;
    @BindView(R.id.openAll)
    TextView mOpenAll;

    private PushAdapter pushAdapter;
    /**
     * The adapter, the loader, updateToggleButtons and setPushState all read or change this list.
     * Every change to it is followed by notifyDataSetChanged and updateToggleButtons.
     */
    List<PushItem> pushItems = new ArrayList<>();

    @Override
    protected void initView() {
        // setContentView and ButterKnife.bind come first, because the calls below on mRecyclerView
        // and mRefreshHeader would otherwise see null views.
        setContentView(R.layout.activity_auto_buy_manage);
        ButterKnife.bind(this);
        titleBar.setRightImageVisible(false);
        titleBar.setMiddleText("推送设置");
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRefreshHeader.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void initData() {
        // Paired with unregister in onDestroy, so the bus stops holding this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
        pushAdapter = new PushAdapter();
        mRecyclerView.setAdapter(pushAdapter);
        loadPushList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        // Only a message whose what is 10000 triggers a reload. The list is emptied and redrawn
        // first, so the placeholder row and disabled buttons show while onRetry fetches. Clearing
        // here also matters because the non-refresh load path appends without clearing.
        if (msg.what == 10000) {
            pushItems.clear();
            pushAdapter.notifyDataSetChanged();
            updateToggleButtons();
            onRetry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private BaseHeaderView.RefreshListener refreshListener = new BaseHeaderView.RefreshListener() {
        @Override
        public void onRefresh(BaseHeaderView headerView) {
            loadPushList();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void updateToggleButtons() {
        // With no items, both bulk buttons are disabled.
        if (pushItems.size() == 0) {
            mOpenAll.setEnabled(false);
            mCloseAll.setEnabled(false);
        } else {
            boolean allPushed = true;
            boolean somePushed = false;
            // allPushed stays true only while every item seen is pushed, and somePushed turns true
            // at the first pushed item; once a mix is found the loop stops early. For example,
            // [pushed, not pushed] ends with both buttons enabled, [not pushed, not pushed]
            // enables only open-all, and all pushed enables only close-all.
            for (PushItem pushItem : pushItems) {
                allPushed = allPushed ? pushItem.pushed : allPushed;
                somePushed = somePushed || pushItem.pushed;
                if (!allPushed && somePushed) {
                    break;
                }
            }
            if (allPushed) {
                mOpenAll.setEnabled(false);
                mCloseAll.setEnabled(true);
            } else {
                mOpenAll.setEnabled(true);
                if (somePushed) {
                    mCloseAll.setEnabled(true);
                } else {
                    mCloseAll.setEnabled(false);
                }
            }
        }
    }

    @OnClick(R.id.openAll)
    void onOpenAllClick() {
        // Bulk actions pass a null item; setPushState reads the item only when flag is 2.
        setPushState(1, null);
    }

    @OnClick(R.id.closeAll)
    void onCloseAllClick() {
        setPushState(0, null);
    }

    @Override
    protected void onRetry() {
        loadPushList();
    }

    private void loadPushList() {
        Api.getPushList(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A pull-to-refresh load clears the old items before appending. The first load
                // instead swaps the loading view for the content and appends to whatever pushItems
                // already holds.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.stopRefresh();
                    pushItems.clear();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                    JSONArray jsonArray = JsonUtil.getJSONArray(result, "records");

                    // A missing records array yields no rows rather than an error, because the
                    // loop checks jsonArray for null.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject resultItem = JsonUtil.getJSONObject(jsonArray, i);

                        PushItem pushItem = new PushItem();
                        pushItem.work = new Work();
                        pushItem.work.id = JsonUtil.getInt(resultItem, "wid");
                        pushItem.work.cover = JsonUtil.getString(resultItem, "cover");
                        pushItem.work.title = JsonUtil.getString(resultItem, "title");
                        // Only a push value of exactly 1 counts as pushed.
                        pushItem.pushed = JsonUtil.getInt(resultItem, "push") == 1;

                        pushItems.add(pushItem);
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
                // Runs after both success and a server error code, so the buttons match the list
                // even when nothing was added.
                pushAdapter.notifyDataSetChanged();
                updateToggleButtons();
            }

            @Override
            public void onFailure(String msg) {
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                // On a failed refresh the current list is kept. On a failed first load the error
                // view replaces the loading view, and onRetry reloads from there.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.stopRefresh();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    wrongLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * flag: 0 closes all, 1 opens all, 2 toggles the given item.
     */
    private void setPushState(int flag, final PushItem pushItem) {
        showLoading("正在设置···");
        // wid and push matter only for a single-item toggle (flag 2); bulk requests send 0 for
        // both. push is the state to switch to: an item whose pushed is true sends 0, and one
        // whose pushed is false sends 1.
        int wid = flag == 2 ? pushItem.work.id : 0;
        int push = flag == 2 ? (pushItem.pushed ? 0 : 1) : 0;
        Api.setPush(flag, wid, push, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                    // Local state changes only when the server reports status 1; otherwise the
                    // server's msg is shown and nothing changes.
                    if (JsonUtil.getInt(result, "status") == 1) {
                        YueKan.toast(YueKan.SUCCESS, "设置成功");

                        if (flag == 0) {
                            for (PushItem pushItem : pushItems) {
                                pushItem.pushed = false;
                            }
                        } else if (flag == 1) {
                            for (PushItem pushItem : pushItems) {
                                pushItem.pushed = true;
                            }
                        } else {
                            // The tapped item is flipped locally rather than read back from the
                            // server, which matches the push value sent in the request.
                            pushItem.pushed = !pushItem.pushed;
                        }
                        pushAdapter.notifyDataSetChanged();
                        updateToggleButtons();
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }

    private class PushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 is the empty placeholder; getItemViewType returns it only when pushItems
            // is empty.
            if (viewType == 0) {
                return new NoneViewHolder(getBaseContext(), parent);
            }
            return new WorkViewHolder(LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.item_auto_buy_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NoneViewHolder) {
                NoneViewHolder noneHolder = (NoneViewHolder) holder;
                noneHolder.description.setText("赶快收藏作品到书架吧！");
            } else if (holder instanceof WorkViewHolder) {
                // The item is captured as final, so the click listener toggles the item bound at
                // this moment.
                final PushItem pushItem = pushItems.get(position);
                WorkViewHolder workHolder = (WorkViewHolder) holder;
                ImageLoader.load(context, pushItem.work.cover, R.drawable.default_work_cover, workHolder.cover);
                workHolder.title.setText(pushItem.work.title);
                workHolder.checkBox.setChecked(pushItem.pushed);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPushState(2, pushItem);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row so the placeholder can show. This method and
            // getItemViewType test emptiness the same way, so position 0 is never looked up in an
            // empty list.
            return pushItems.size() == 0 ? 1 : pushItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return pushItems.size() == 0 ? 0 : 1;
        }
    }

    private class WorkViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        CheckBox checkBox;

        WorkViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Pairs a work's id, cover and title with its local push state; pushed drives the row's check
     * box.
     */
    private class PushItem {
        public Work work;
        public boolean pushed;
    }
}
