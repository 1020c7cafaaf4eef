/*
 * Shows one comment of a work with its replies, loaded from /comment/detail by work id, comment id
 * and page. Page 1 sets the comment, the work, the total reply count and the page count, and
 * replaces the replies. Each later page appends its replies and moves page on by one.
 * Pull-to-refresh and retry reset page to 1 and pageCount to 0 before loading again. endLoading
 * works out which spinner or view to close. The share icon, sending and the adapter all wait until
 * comment is set. A sent reply is put at the front of the local lists and posted as 10027. A like
 * toggles the target comment and is posted as 10025.
 */
package com.cynezo.yuekan.work;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.StringUtil;
import com.cynezo.yuekan.common.view.textview.TextFormatUtil;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.view.CommentDetailMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书评详情: one comment (extras "wid" and "id") with its replies in pages of 20, pull to refresh,
 * and the reply box. The title bar's icon opens CommentDetailMenu (share, link, report, delete).
 * A reply is posted as 10027 with the comment, a like as 10025.
 */
public class CommentDetailActivity extends BaseActivity {

    /**
     * Used both to build the request params and as the post path, so the two always match.
     */
    private static final String DETAIL_PATH = "/comment/detail";

    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout) PullRefreshLayout mRefreshLayout;
    @BindView(R.id.refreshHeader) RefreshHeaderView mRefreshHeader;
    @BindView(R.id.loadFooter) LoadFooterView mLoadFooter;
    @BindView(R.id.editText) EditText mEditText;
    @BindView(R.id.send) TextView mSend;

    private int workId;
    private int commentId;
    /** Null until the first page has arrived. */
    private Comment comment;
    private Work work;
    private List<Comment> replies = new ArrayList<>();
    /**
     * The server's total count for this comment, not replies.size(). It goes up by one for each
     * reply sent here.
     */
    private int replyCount;
    /**
     * Reads comment, replies and replyCount straight from the activity's fields.
     */
    private ReplyAdapter adapter = new ReplyAdapter();

    /** page is the next page to request; pageCount 0 means the total is not known yet. */
    private int page = 1;
    private int pageCount = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_comment_detail);
        ButterKnife.bind(this);

        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("书评详情");
        titleBar.setRightImageResource(R.drawable.boyi_share_icon_gray);
        titleBar.setRightImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        // Hidden until page 1 has supplied the comment and work that openMenu needs.
        titleBar.getRightImageView().setVisibility(View.GONE);

        mRefreshHeader.setOnRefreshListener(new BaseHeaderView.RefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView headerView) {
                page = 1;
                // With pageCount 0 the next reply counts as page 1, which replaces the comment and
                // replies instead of appending.
                pageCount = 0;
                loadDetail();
            }
        });
        mLoadFooter.setOnLoadListener(new BaseFooterView.LoadListener() {
            @Override
            public void onLoad(BaseFooterView footerView) {
                // Requests the page after the last one loaded. page only moves on after success,
                // so a failed load-more asks for the same page again.
                loadDetail();
            }
        });
        // The footer stays off until handleDetail finds more pages.
        mRefreshLayout.setHasFooter(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);
        // Disabled until afterCommentEditChange sees non-blank text.
        mSend.setEnabled(false);
    }

    @Override
    protected void initData() {
        workId = getIntent().getIntExtra("wid", 0);
        commentId = getIntent().getIntExtra("id", 0);
        loadDetail();
    }

    @Override
    protected void onRetry() {
        page = 1;
        pageCount = 0;
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadDetail();
    }

    @OnTextChanged(value = R.id.editText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterCommentEditChange(Editable s) {
        // Whitespace alone does not enable sending.
        mSend.setEnabled(s.toString().trim().length() > 0);
    }

    @OnClick(R.id.send)
    void onSendClick() {
        if (!YueKan.getAppUser().isLogin()) {
            // A guest is sent to the login screen, and the typed text stays in the box.
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        String content = mEditText.getText().toString().trim();
        // Before the first page arrives there is no comment to attach the reply to.
        if (comment == null || StringUtil.isEmpty(content)) {
            return;
        }
        showLoading("正在发送···");
        // A reply is a comment posted with the replied comment's id.
        Api.postComment(workId, 0, 0, 0, commentId, YueKan.getAppUser().userId, "", content, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        Comment reply = BeanParser.parseComment(JsonUtil.getJSONObject(resultData, "comment"));
                        // The new reply goes to the front of both the shown list and
                        // comment.replies, matching the newest-first order of the pages. Both
                        // counters rise by one.
                        replies.add(0, reply);
                        replyCount++;
                        comment.replyCount++;
                        comment.replies.add(0, reply);
                        adapter.notifyDataSetChanged();
                        // The box is cleared only after success, so a failed send keeps the text.
                        mEditText.setText("");
                        DateFormatUtil.hideSoftInput(mEditText, context);
                        YueKan.toast(YueKan.SUCCESS, "回复成功");

                        Message msg = Message.obtain();
                        msg.what = 10027;
                        // The message carries the updated comment, with its new count and reply.
                        msg.obj = comment;
                        EventBus.getDefault().post(msg);
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }

    private void openMenu() {
        // Both are set together by page 1, so the menu opens only after a successful first load.
        if (comment != null && work != null) {
            new CommentDetailMenu(this, comment, work).show(titleBar);
        }
    }

    /** The comment, its work and one page of replies (newest first). */
    private void loadDetail() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wid", workId);
        JsonUtil.put(params, "id", commentId);
        // page is read when the request is built, so handleDetail's page++ affects only the next
        // request.
        JsonUtil.put(params, "page", page);
        Map<String, String> encrypt = ApiClient.buildParams(DETAIL_PATH, ApiClient.encode(params));
        ApiClient.getInstance().post(DETAIL_PATH, encrypt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to addDisposable as soon as it starts.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String data) {
                        handleDetail(JsonUtil.parse(data));
                    }

                    @Override
                    public void onError(Throwable e) {
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                        // Passing false lets endLoading close a spinner or, on the first load,
                        // show the error view.
                        endLoading(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleDetail(JSONObject json) {
        String serverNo = JsonUtil.getString(json, "ServerNo");
        JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
        if (!"SN000".equals(serverNo)) {
            Api.handleServerError(context, serverNo);
            endLoading(false);
            return;
        }
        if (JsonUtil.getInt(resultData, "status") != 1) {
            YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
            endLoading(false);
            return;
        }
        // Only page 1 replaces the comment and work objects, so a refresh brings in new ones while
        // load-more keeps them.
        if (page == 1) {
            comment = BeanParser.parseComment(JsonUtil.getJSONObject(resultData, "comment"));
            work = BeanParser.parseWork(JsonUtil.getJSONObject(resultData, "workinfo"));
            replies.clear();
            replyCount = JsonUtil.getInt(resultData, "count");
            // Rounds up to pages of 20. For example, 45 replies gives 45/20 = 2 with remainder 5,
            // so 3 pages; 40 gives 2; 0 gives 0, which leaves the footer off.
            pageCount = replyCount % 20 == 0 ? replyCount / 20 : replyCount / 20 + 1;
            titleBar.getRightImageView().setVisibility(View.VISIBLE);
        }
        JSONArray lists = JsonUtil.getJSONArray(resultData, "lists");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            replies.add(BeanParser.parseComment(JsonUtil.getJSONObject(lists, i)));
        }
        page++;
        endLoading(true);
        // For example, with 3 pages, after page 1 page is 2 and the footer shows. After page 3
        // page is 4 and the footer is hidden.
        mRefreshLayout.setHasFooter(page <= pageCount);
        adapter.notifyDataSetChanged();
    }

    /** Ends whichever load ran: a refresh, a load-more, or the first load (content or error view). */
    private void endLoading(boolean success) {
        // The spinner checks come first, so success or failure only changes the views on a load
        // that was not a refresh or load-more.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.stopRefresh();
        } else if (mRefreshLayout.isLoadingMore()) {
            mRefreshLayout.loadMoreComplete();
        } else if (success) {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            wrongLayout.setVisibility(View.VISIBLE);
        }
    }

    private void likeComment(final Comment target) {
        if (!YueKan.getAppUser().isLogin()) {
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        showLoading("点赞中···");
        // Sends 2 when the target is liked now and 1 otherwise.
        Api.likeComment(target.workId, target.id, target.liked == 1 ? 2 : 1, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        // The toast and the count change read the old liked value, so they must
                        // come before it is flipped. For example, liked 1 with count 5 becomes
                        // count 4, liked 0.
                        YueKan.toast(YueKan.SUCCESS, target.liked == 1 ? "取消成功" : "点赞成功");
                        target.likeCount += target.liked == 1 ? -1 : 1;
                        target.liked = target.liked == 1 ? 0 : 1;
                        adapter.notifyDataSetChanged();
                        Message msg = Message.obtain();
                        msg.what = 10025;
                        // The message carries the same Comment object, already toggled.
                        msg.obj = target;
                        EventBus.getDefault().post(msg);
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }

    /** Row 0 is the comment; the replies follow under one title row. */
    private class ReplyAdapter extends RecyclerView.Adapter<ReplyHolder> {

        @NonNull
        @Override
        public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ReplyHolder(LayoutInflater.from(context).inflate(R.layout.item_work_comment_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ReplyHolder holder, int position) {
            // Row 0 is the comment and row n is replies[n - 1]. For example, row 3 shows the third
            // reply.
            final Comment item = position == 0 ? comment : replies.get(position - 1);
            // Only the first reply row shows the "全部回复" header with the total.
            holder.titlePanel.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            holder.title.setText("全部回复");
            holder.commentCount.setText(String.format(Locale.getDefault(), "%d条回复", replyCount));
            ImageLoader.load(context, item.avatar, R.drawable.default_user_logo, holder.head);
            holder.name.setText(item.nickname);
            holder.date.setText(DateFormatUtil.format(item.createTime));
            holder.content.setText(TextFormatUtil.formatText(item.content));
            // The reward text shows only for type 2 and the score only for type 1 with a score
            // above 0. The other views are cleared so a reused holder shows nothing left over.
            holder.reward.setText(item.type == 2 ? item.rewardText : "");
            holder.reward.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
            holder.score.setProgress(item.type == 1 ? item.score : 0);
            holder.score.setVisibility(item.type == 1 && item.score > 0 ? View.VISIBLE : View.GONE);
            // Only the comment row shows its reply count.
            holder.reply.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.reply.setText(item.replyCount > 0 ? String.valueOf(item.replyCount) : "回复");
            holder.like.setText(item.likeCount > 0 ? String.valueOf(item.likeCount) : "喜欢");
            holder.like.setCompoundDrawablesWithIntrinsicBounds(item.liked == 1 ? R.drawable.comment_liked : R.drawable.comment_like, 0, 0, 0);
            // Rebound on each bind so a reused holder likes the comment it now shows.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeComment(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows while comment is null. Otherwise one row for the comment plus one per
            // loaded reply.
            return comment == null ? 0 : replies.size() + 1;
        }
    }

    /**
     * Looks up the row's views once when the holder is made, so onBindViewHolder only sets them.
     */
    private static class ReplyHolder extends RecyclerView.ViewHolder {
        View titlePanel;
        TextView title;
        TextView commentCount;
        ImageView head;
        TextView name;
        TextView date;
        TextView reward;
        TextView content;
        RatingBar score;
        TextView reply;
        TextView like;

        ReplyHolder(View itemView) {
            super(itemView);
            titlePanel = itemView.findViewById(R.id.titlePanel);
            title = (TextView) itemView.findViewById(R.id.title);
            commentCount = (TextView) itemView.findViewById(R.id.commentCount);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            reward = (TextView) itemView.findViewById(R.id.reward);
            content = (TextView) itemView.findViewById(R.id.content);
            score = (RatingBar) itemView.findViewById(R.id.score);
            reply = (TextView) itemView.findViewById(R.id.reply);
            like = (TextView) itemView.findViewById(R.id.like);
        }
    }
}
