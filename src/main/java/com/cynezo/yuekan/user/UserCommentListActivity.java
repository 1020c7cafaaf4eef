/*
 * Lists the user's comments through the paging of BaseRecyclerViewActivity. setPaging is handed
 * PATH and the adapter, initData calls loadPage, and each page's JSON array arrives in addPage.
 * Every item fills two parallel lists, comments and works, at the same index, so a row can find
 * its work's title by position. addPage returns the count now held. The adapter shows a
 * placeholder row while comments is empty.
 */
package com.cynezo.yuekan.user;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseRecyclerViewActivity;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.work.WorkDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的书评：用户写过的评论，每页 20 条，下拉刷新、上拉加载；点一条打开该作品。
 */
public class UserCommentListActivity extends BaseRecyclerViewActivity {

    private static final String PATH = "/user/comments";

    /**
     * These two lists are parallel: index i of each comes from the same JSON item, so they must be
     * cleared and filled together.
     */
    private List<Comment> comments = new ArrayList<>();
    private List<Work> works = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("我的书评");
        // This connects PATH and the adapter to the base class's paging; pages then come back
        // through addPage.
        setPaging(PATH, new CommentAdapter());
    }

    @Override
    protected void initData() {
        // The result of this request arrives in addPage.
        loadPage();
    }

    @Override
    protected int addPage(JSONArray lists) {
        // Page 1 means a fresh load, so the old rows are dropped; later pages are appended.
        if (page == 1) {
            comments.clear();
            works.clear();
        }
        // A null lists adds nothing; on page 1 that leaves both lists empty, so the placeholder
        // shows.
        for (int i = 0; lists != null && i < lists.length(); i++) {
            JSONObject item = JsonUtil.getJSONObject(lists, i);
            comments.add(BeanParser.parseComment(item));
            // The work comes from the item's nested workinfo object, and the adapter uses only its
            // title.
            works.add(BeanParser.parseWork(JsonUtil.getJSONObject(item, "workinfo")));
        }
        // This returns the total held, not the page size: pages of 20 and then 5 give 25.
        return comments.size();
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
            // works.get(position) belongs to this comment because addPage appended the two lists
            // in step.
            commentHolder.title.setText(String.format("《%s》", works.get(position).title));
            commentHolder.date.setText(DateFormatUtil.format(comment.createTime));
            commentHolder.content.setText(comment.content);
            commentHolder.like.setText(String.format(Locale.getDefault(), "%d赞  %d回复", comment.likeCount, comment.replyCount));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    // The work is opened by the comment's own workId, not by the parsed workinfo.
                    intent.putExtra("wid", comment.workId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row when empty: the placeholder.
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

        /**
         * findViewById runs once per holder, not on every bind.
         */
        CommentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
            like = (TextView) itemView.findViewById(R.id.like);
        }
    }
}
