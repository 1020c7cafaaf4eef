/*
 * Shows a work's comments in one scrolling list, with featured comments placed ahead of the
 * regular ones and a section header on the first row of each group. onBindViewHolder maps each
 * adapter position to a comment in one of the two lists, then fills avatar, levels, date, text,
 * reward badge, rating and reply and like counts from it. Chapter-linked comments get a clickable
 * span that builds a Work and opens ReadActivity at that chapter. Like taps and row taps go to a
 * CommentClickListener that can be set at any time.
 */
package com.cynezo.yuekan.work.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.view.LevelView;
import com.cynezo.yuekan.common.view.RadiusImageView;
import com.cynezo.yuekan.common.view.textview.FixedTextView;
import com.cynezo.yuekan.common.view.textview.TextFormatUtil;
import com.cynezo.yuekan.common.view.textview.TouchableSpan;
import com.cynezo.yuekan.read.ReadActivity;

import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentListViewHolder> {
    
    /**
     * Header figure passed in by the caller, not computed from the list sizes, so it can differ
     * from comments.size().
     */
    private int totalCount;
    
    private Context context;
    private List<Comment> comments;
    /**
     * Rows from this list come first; whether it is empty decides how positions map and which
     * headers appear.
     */
    private List<Comment> featuredComments;

    private CommentClickListener clickListener;
    
    /**
     * Both lists are kept by reference and used directly, so neither may be null: getItemCount and
     * onBindViewHolder call size() and isEmpty() on them.
     */
    public CommentListAdapter(Context context, int totalCount, List<Comment> comments, List<Comment> featuredComments) {
        this.context = context;
        this.totalCount = totalCount;
        this.comments = comments;
        this.featuredComments = featuredComments;
    }
    
    /**
     * notifyDataSetChanged rebinds every row, so the header count text shows the new figure.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }
    
    /**
     * Can be set after rows are bound, because the click handlers read this field when a tap
     * happens, not when the row is bound.
     */
    public void setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    @Override
    public @NonNull
    CommentListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentListViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_work_comment_list, parent, false));
    }
    
    @Override
    public void onBindViewHolder(@NonNull CommentListViewHolder holder, int position) {
        
        // Final so the anonymous click listeners below can capture the comment bound to this row.
        final Comment comment;
        
        // With no featured comments, positions map straight onto comments and only row 0 carries
        // the all-comments header.
        if (featuredComments.isEmpty()) {
            holder.titlePanle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            comment = comments.get(position);
            holder.title.setText("全部评论");
            holder.commentCount.setText(String.format(Locale.getDefault(), "%d条评论", totalCount));
            
        } else {
            // Example: 2 featured and 5 regular comments give 7 rows; rows 0 and 1 come from
            // featuredComments, row 2 is comments.get(0) and shows the second header.
            holder.titlePanle.setVisibility(position == 0 || position == featuredComments.size() ? View.VISIBLE : View.GONE);
            if (position < featuredComments.size()) {
                comment = featuredComments.get(position);
            } else {
                comment = comments.get(position - featuredComments.size());
            }
            holder.title.setText(position < featuredComments.size() ? "精彩评论" : "全部评论");
            // The featured header leaves the count line empty; only the regular section shows
            // totalCount.
            holder.commentCount.setText(position < featuredComments.size() ? "" : String.format(Locale.getDefault(), "%d条评论", totalCount));
        }
        
        // Repeats the visibility set in each branch; when featuredComments is empty its size is 0,
        // so this test equals position == 0 and both branches agree.
        holder.titlePanle.setVisibility(position == 0 || position == featuredComments.size() ? View.VISIBLE : View.GONE);
        
        ImageLoader.load(context, comment.avatar, R.drawable.default_user_logo, holder.head);
        holder.name.setText(comment.nickname);
        holder.level.setLevel(comment.level);
        holder.fansLevel.setFansLevel(comment.fansLevel);
        holder.fansLevel.setText(comment.fansLevelText);
        holder.date.setText(DateFormatUtil.format(comment.createTime));

        // The formatted body is either shown as is or appended after the chapter link prefix
        // below.
        CharSequence content = TextFormatUtil.formatText(comment.content);
        
        // Comments tied to a chapter get a clickable link that opens the reader there
        if (comment.type != 2 && comment.chapterIndex != 0) {
            SpannableStringBuilder compatContent = new SpannableStringBuilder("吐槽“");
            
            // The link's visible text is rewardText in brackets, even though this branch only runs
            // for comments that are not type 2.
            SpannableString linkSpan = new SpannableString("【" + comment.rewardText + "】");
            // The span covers the whole bracketed text, brackets included, so a tap anywhere on it
            // opens the reader.
            linkSpan.setSpan(new WorkLinkSpan(comment.workId, comment.chapterIndex), 0, linkSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            
            compatContent.append(linkSpan).append("”：").append(content);
            content = compatContent;
        }

        holder.content.setText(content);
        // Text and visibility are set on every bind because holders are recycled; a type 2 row
        // would otherwise leave its badge on a later row.
        holder.reward.setText(comment.type == 2 ? comment.rewardText : "");
        holder.reward.setVisibility(comment.type == 2 ? View.VISIBLE : View.GONE);
        // The rating shows only for type 1 comments with a positive score; progress is reset to 0
        // otherwise so a recycled bar does not keep an old score.
        holder.ratingBar.setProgress(comment.type == 1 ? comment.score : 0);
        holder.ratingBar.setVisibility(comment.type == 1 && comment.score > 0 ? View.VISIBLE : View.GONE);
        // A count of 0 shows the label text instead of the number.
        holder.reply.setText(comment.replyCount > 0 ? String.valueOf(comment.replyCount) : "回复");
        holder.like.setText(comment.likeCount > 0 ? String.valueOf(comment.likeCount) : "喜欢");
        holder.like.setCompoundDrawablesWithIntrinsicBounds(comment.liked == 1 ? R.drawable.comment_liked : R.drawable.comment_like, 0, 0, 0);
        
        // A new listener is attached on every bind, replacing the one left on a recycled view, so
        // taps always report this row's comment.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLikeClick(comment);
                }
            }
        });
        
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(comment);
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        // Example: 2 featured plus 5 regular comments give 7 rows.
        return comments.size() + featuredComments.size();
    }

    public class CommentListViewHolder extends RecyclerView.ViewHolder {
        
        @BindView(R.id.titlePanel)
        View titlePanle;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.commentCount)
        TextView commentCount;
        
        @BindView(R.id.head)
        RadiusImageView head;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.level)
        LevelView level;
        @BindView(R.id.fansLevel)
        LevelView fansLevel;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.reward)
        TextView reward;
        @BindView(R.id.content)
        FixedTextView content;
        @BindView(R.id.score)
        RatingBar ratingBar;
        @BindView(R.id.reply)
        TextView reply;
        @BindView(R.id.like)
        TextView like;
        
        public CommentListViewHolder(View itemView) {
            super(itemView);
            // Binding must run before the setup calls below, which use the injected content view.
            ButterKnife.bind(this, itemView);
            
            // Configured once per inflated view in the constructor rather than on every bind.
            content.setNeedForceEventToParent(true);
            content.setupLinkTouch();
        }
    }
    
    /**
     * Inner (non-static) class, so onSpanClick can use the adapter's context to start the
     * activity.
     */
    private class WorkLinkSpan extends TouchableSpan {
    
        private int workId;
        private int chapterIndex;
        
        WorkLinkSpan(int workId, int chapterIndex) {
            super(ThemeColors.LINK_COLOR, ThemeColors.LINK_COLOR, Color.TRANSPARENT, Color.TRANSPARENT);
            this.workId = workId;
            this.chapterIndex = chapterIndex;
        }
        
        @Override
        public void onSpanClick(View widget) {
            Intent readIntent = new Intent(context, ReadActivity.class);
            Work work = new Work();
            work.id = workId;
            // Example: chapterIndex 3 gives readChapterOrder 2; a span is only built when
            // chapterIndex is not 0, so 0 never reaches here.
            work.readChapterOrder = chapterIndex - 1;
            readIntent.putExtra("work", work);
            readIntent.putExtra("type", ReadActivity.TYPE_SHELF);
            context.startActivity(readIntent);
        }
    }
    
    /**
     * Implemented by the screen that owns the list; both callbacks receive the comment of the
     * tapped row.
     */
    public interface CommentClickListener {
        void onLikeClick(Comment comment);
        void onItemClick(Comment comment);
    }
}
