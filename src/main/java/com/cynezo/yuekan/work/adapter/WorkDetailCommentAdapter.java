/*
 * Shows at most three comments as a preview on a work's detail page, using the same row layout as
 * the full comment list with its section header always hidden. onBindViewHolder fills each row
 * from the comment at the same position, adds a clickable chapter link for chapter-linked
 * comments, and sends like and row taps to an optional WorkCommentClickListener. The link span
 * builds a Work with a zero-based chapter order and starts ReadActivity through the adapter's
 * context.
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

public class WorkDetailCommentAdapter extends RecyclerView.Adapter<WorkDetailCommentAdapter.CommentListViewHolder> {
    
    private Context context;
    /**
     * Held by reference; only its first three entries are ever bound, because getItemCount caps
     * the row count.
     */
    private List<Comment> comments;
    private WorkCommentClickListener clickListener;
    
    public WorkDetailCommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }
    
    /**
     * May be called after binding; the click handlers read this field at tap time.
     */
    public void setClickListener(WorkCommentClickListener clickListener) {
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

        // Positions map directly onto the list and stay below 3 because of the cap in
        // getItemCount.
        final Comment comment = comments.get(position);

        ImageLoader.load(context, comment.avatar, R.drawable.default_user_logo, holder.head);
        holder.name.setText(comment.nickname);
        holder.level.setLevel(comment.level);
        holder.fansLevel.setFansLevel(comment.fansLevel);
        holder.fansLevel.setText(comment.fansLevelText);
        holder.date.setText(DateFormatUtil.format(comment.createTime));

        CharSequence content = TextFormatUtil.formatText(comment.content);
        
        // Comments tied to a chapter get a clickable link that opens the reader there
        if (comment.type != 2 && comment.chapterIndex != 0) {
            SpannableStringBuilder compatContent = new SpannableStringBuilder("吐槽“");
            
            // The link's visible text is rewardText in brackets, and the span covers all of it.
            SpannableString linkSpan = new SpannableString("【" + comment.rewardText + "】");
            linkSpan.setSpan(new WorkDetailLinkSpan(comment.workId, comment.chapterIndex), 0, linkSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            
            compatContent.append(linkSpan).append("”：").append(content);
            content = compatContent;
        }

        holder.content.setText(content);
        // Reset on each bind so a recycled row from a type 2 comment does not keep its reward
        // badge.
        holder.reward.setText(comment.type == 2 ? comment.rewardText : "");
        holder.reward.setVisibility(comment.type == 2 ? View.VISIBLE : View.GONE);
        // Progress is 0 and the bar is hidden unless the comment is type 1 with a positive score.
        holder.ratingBar.setProgress(comment.type == 1 ? comment.score : 0);
        holder.ratingBar.setVisibility(comment.type == 1 && comment.score > 0 ? View.VISIBLE : View.GONE);
        // Zero counts show the label text instead of a number.
        holder.reply.setText(comment.replyCount > 0 ? String.valueOf(comment.replyCount) : "回复");
        holder.like.setText(comment.likeCount > 0 ? String.valueOf(comment.likeCount) : "喜欢");
        holder.like.setCompoundDrawablesWithIntrinsicBounds(comment.liked == 1 ? R.drawable.comment_liked : R.drawable.comment_like, 0, 0, 0);
        
        // Replaced on every bind so a recycled view reports the comment it now shows.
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
        // Example: 5 comments give 3 rows, 2 give 2, an empty list gives none.
        return comments.size() <= 3 ? comments.size() : 3;
    }
    
    public class CommentListViewHolder extends RecyclerView.ViewHolder {
        
        @BindView(R.id.titlePanel)
        View titlePanel;
        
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
            ButterKnife.bind(this, itemView);
            
            // Hidden once when the view is created; onBindViewHolder never touches it, so it stays
            // hidden through recycling.
            titlePanel.setVisibility(View.GONE);
            content.setNeedForceEventToParent(true);
            content.setupLinkTouch();
        }
    }
    
    /**
     * Inner class so the click can use the adapter's context; chapterIndex here is one-based and
     * is turned into a zero-based order on click.
     */
    private class WorkDetailLinkSpan extends TouchableSpan {
        
        private int workId;
        private int chapterIndex;
        
        WorkDetailLinkSpan(int workId, int chapterIndex) {
            super(ThemeColors.LINK_COLOR, ThemeColors.LINK_COLOR, Color.TRANSPARENT, Color.TRANSPARENT);
            this.workId = workId;
            this.chapterIndex = chapterIndex;
        }
        
        @Override
        public void onSpanClick(View widget) {
            Intent readIntent = new Intent(context, ReadActivity.class);
            Work work = new Work();
            work.id = workId;
            // Example: chapterIndex 1 becomes readChapterOrder 0.
            work.readChapterOrder = chapterIndex - 1;
            readIntent.putExtra("work", work);
            readIntent.putExtra("type", ReadActivity.TYPE_SHELF);
            context.startActivity(readIntent);
        }
    }
    
    /**
     * Same two callbacks as the full comment list, kept as a separate type for this preview
     * adapter.
     */
    public interface WorkCommentClickListener {
        void onLikeClick(Comment comment);
        void onItemClick(Comment comment);
    }
}
