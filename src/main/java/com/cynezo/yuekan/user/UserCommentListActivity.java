package com.cynezo.yuekan.user;

import android.content.Intent;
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
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.work.WorkDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的书评：用户写过的评论，每页 20 条，下拉刷新、上拉加载；点一条打开该作品。
 */
public class UserCommentListActivity extends BaseActivity {

    private static final String PATH = "/user/comments";

    private PullRefreshLayout mRefreshLayout;

    private List<Comment> comments = new ArrayList<>();
    private List<Work> works = new ArrayList<>();
    private CommentAdapter commentAdapter = new CommentAdapter();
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
        titleBar.setMiddleText("我的书评");
        setContentView(R.layout.activity_user_list);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(commentAdapter);
        ((RefreshHeaderView) findViewById(R.id.refreshHeader)).setOnRefreshListener(new BaseHeaderView.RefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView header) {
                page = 1;
                loadComments();
            }
        });
        ((LoadFooterView) findViewById(R.id.loadFooter)).setOnLoadListener(new BaseFooterView.LoadListener() {
            @Override
            public void onLoad(BaseFooterView footer) {
                loadComments();
            }
        });
        mRefreshLayout.setHasFooter(false);
    }

    @Override
    protected void initData() {
        loadComments();
    }

    @Override
    protected void onRetry() {
        page = 1;
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadComments();
    }

    private void loadComments() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "page", page);
        addDisposable(ApiClient.getInstance().post(PATH, ApiClient.buildParams(PATH, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        onComments(JsonUtil.parse(data));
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

    private void onComments(JSONObject json) {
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
            comments.clear();
            works.clear();
        }
        endLoading(true);
        JSONArray lists = JsonUtil.getJSONArray(result, "lists");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            JSONObject item = JsonUtil.getJSONObject(lists, i);
            comments.add(BeanParser.parseComment(item));
            works.add(BeanParser.parseWork(JsonUtil.getJSONObject(item, "workinfo")));
        }
        // 20 per page: the footer stays while more than the shown ones are left.
        page++;
        mRefreshLayout.setHasFooter(comments.size() < JsonUtil.getInt(result, "count"));
        commentAdapter.notifyDataSetChanged();
    }

    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("还没有写过书评");
                return;
            }
            final Comment comment = comments.get(position);
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            commentHolder.title.setText(String.format("《%s》", works.get(position).title));
            commentHolder.date.setText(DateFormatUtil.format(comment.createTime));
            commentHolder.content.setText(comment.content);
            commentHolder.like.setText(String.format(Locale.getDefault(), "%d赞  %d回复", comment.likeCount, comment.replyCount));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    intent.putExtra("wid", comment.workId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size() == 0 ? 1 : comments.size();
        }

        @Override
        public int getItemViewType(int position) {
            return comments.size() == 0 ? 0 : 1;
        }
    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView content;
        TextView like;

        CommentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
            like = (TextView) itemView.findViewById(R.id.like);
        }
    }
}
