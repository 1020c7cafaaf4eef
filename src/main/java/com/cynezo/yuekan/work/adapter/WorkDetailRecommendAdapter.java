/*
 * Shows recommended works as a horizontal strip of cover and title cards whose width is derived
 * from the screen width. Each bind recomputes the card's margins and width, loads the cover, and
 * sets a tap handler. The handler first logs a MobclickAgent analytics event chosen by the
 * sourceType given to the constructor, then opens the work through WorkRecommend.openWork.
 */
package com.cynezo.yuekan.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.WorkRecommend;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.ScreenUtil;

import java.util.List;

public class WorkDetailRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private Context context;
    private List<WorkRecommend> recommendations;
    /**
     * Selects which analytics event a tap logs; only the values 0 to 3 log an event, and any other
     * value opens the work without one.
     */
    private int sourceType;
    
    public WorkDetailRecommendAdapter(Context context, List<WorkRecommend> recommendations, int sourceType) {
        this.context = context;
        this.recommendations = recommendations;
        this.sourceType = sourceType;
    }
    
    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_work_info_recommend, parent, false);
        return new RecommendViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        
        // The cast assumes the parent gives items MarginLayoutParams; the params object is changed
        // in place and set back below.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        
        layoutParams.leftMargin = DensityUtil.toPx(context, 15.0F);
        // Only the last card gets a right margin, equal to its left margin; other cards are reset
        // to 0 because recycled views keep earlier params.
        layoutParams.rightMargin = position == recommendations.size() - 1 ? layoutParams.leftMargin : 0;
        // Example: on a 1080px-wide screen with a 45px margin, 1080 * 2 / 7 is 308 in integer
        // math, so the card is 263px wide.
        layoutParams.width = ScreenUtil.getScreenWidth(context) * 2 / 7 - layoutParams.leftMargin;
        
        holder.itemView.setLayoutParams(layoutParams);

        final WorkRecommend work = recommendations.get(position);
        RecommendViewHolder viewHolder = (RecommendViewHolder)holder;
        
        ImageLoader.load(context, work.cover, R.drawable.default_work_cover, viewHolder.cover);
        viewHolder.title.setText(work.title);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each source type logs its own analytics event.
                if (sourceType == 0) {
                    MobclickAgent.onEvent(context, "xq_8");
                } else if (sourceType == 1) {
                    MobclickAgent.onEvent(context, "xq_10");
                } else if (sourceType == 2) {
                    MobclickAgent.onEvent(context, "ydwy_5");
                } else if (sourceType == 3) {
                    MobclickAgent.onEvent(context, "ydwy_6");
                }
                
                // Opened after the event is logged, whether or not an event was sent.
                WorkRecommend.openWork(context, work);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return recommendations.size();
    }
    
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.title)
        TextView title;
        
        RecommendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
