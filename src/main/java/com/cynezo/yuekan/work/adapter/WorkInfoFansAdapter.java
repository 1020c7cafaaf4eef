/*
 * Shows fans of a work as a row of avatars, loading each one from the FanUser at the same position
 * with a default user image as placeholder.
 */
package com.cynezo.yuekan.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.FanUser;
import com.cynezo.yuekan.common.util.ImageLoader;

import java.util.List;

public class WorkInfoFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private Context context;
    /**
     * Held by reference; the row count follows its current size.
     */
    private List<FanUser> fans;
    
    public WorkInfoFansAdapter(Context context, List<FanUser> fans) {
        this.context = context;
        this.fans = fans;
    }
    
    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        
        View view = LayoutInflater.from(context).inflate(R.layout.item_work_info_fans, parent, false);
        
        return new FansViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns FansViewHolder.
        FansViewHolder fansViewHolder = (FansViewHolder)holder;
        FanUser fan = fans.get(position);
        // Only the avatar is bound; no click handling is attached to these rows.
        ImageLoader.load(context, fan.avatar, R.drawable.default_user_logo, fansViewHolder.head);
    }
    
    @Override
    public int getItemCount() {
        return fans.size();
    }
    
    class FansViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.head)
        ImageView head;
        
        FansViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
