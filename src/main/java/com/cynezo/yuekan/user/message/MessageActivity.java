package com.cynezo.yuekan.user.message;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息：发给用户的消息，新的在前，每页 20 条，下拉刷新、上拉加载。看过后“我的”页的新消息红点消失。
 */
public class MessageActivity extends BaseActivity {

    private static final String PATH = "/user/messages";

    private PullRefreshLayout mRefreshLayout;

    private List<JSONObject> messages = new ArrayList<>();
    private MessageAdapter messageAdapter = new MessageAdapter();
    private int page = 1;

    @Override
    protected void initView() {
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("消息");
        setContentView(R.layout.activity_user_list);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(messageAdapter);
        ((RefreshHeaderView) findViewById(R.id.refreshHeader)).setOnRefreshListener(new BaseHeaderView.RefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView header) {
                page = 1;
                loadMessages();
            }
        });
        ((LoadFooterView) findViewById(R.id.loadFooter)).setOnLoadListener(new BaseFooterView.LoadListener() {
            @Override
            public void onLoad(BaseFooterView footer) {
                loadMessages();
            }
        });
        mRefreshLayout.setHasFooter(false);
    }

    @Override
    protected void initData() {
        loadMessages();
    }

    @Override
    protected void onRetry() {
        page = 1;
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadMessages();
    }

    private void loadMessages() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "page", page);
        addDisposable(ApiClient.getInstance().post(PATH, ApiClient.buildParams(PATH, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        onMessages(JsonUtil.parse(data));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        YueKan.toast(3, "网络罢工啦！");
                        endLoading(false);
                    }
                }));
    }

    /** Ends whichever load ran: a pull, a load-more, or the first load (which shows the list or the error view). */
    private void endLoading(boolean loaded) {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.stopRefresh();
        } else if (mRefreshLayout.isLoadingMore()) {
            mRefreshLayout.loadMoreComplete();
        } else {
            loadingLayout.setVisibility(View.GONE);
            (loaded ? contentLayout : wrongLayout).setVisibility(View.VISIBLE);
        }
    }

    private void onMessages(JSONObject json) {
        String serverNo = JsonUtil.getString(json, "ServerNo");
        JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
        if (!"SN000".equals(serverNo) || JsonUtil.getInt(result, "status") != 1) {
            endLoading(false);
            if ("SN000".equals(serverNo)) {
                YueKan.toast(2, JsonUtil.getString(result, "msg"));
            } else {
                Api.handleServerError(context, serverNo);
            }
            return;
        }
        if (page == 1) {
            messages.clear();
            // The server counts the messages as read once they are listed.
            AppUser user = YueKan.getAppUser();
            if (user.hasNewMessage) {
                user.hasNewMessage = false;
                user.save();
                Message msg = Message.obtain();
                msg.what = AppUser.INFO_LOADED;
                EventBus.getDefault().post(msg);
            }
        }
        endLoading(true);
        JSONArray lists = JsonUtil.getJSONArray(result, "lists");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            messages.add(JsonUtil.getJSONObject(lists, i));
        }
        // 20 per page: the footer stays while more than the shown ones are left.
        page++;
        mRefreshLayout.setHasFooter(messages.size() < JsonUtil.getInt(result, "count"));
        messageAdapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("暂时没有消息");
                return;
            }
            JSONObject message = messages.get(position);
            MessageViewHolder messageHolder = (MessageViewHolder) holder;
            messageHolder.title.setText(JsonUtil.getString(message, "title"));
            messageHolder.date.setText(DateFormatUtil.format(JsonUtil.getInt(message, "create_time")));
            messageHolder.content.setText(JsonUtil.getString(message, "content"));
        }

        @Override
        public int getItemCount() {
            return messages.size() == 0 ? 1 : messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return messages.size() == 0 ? 0 : 1;
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView content;

        MessageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
