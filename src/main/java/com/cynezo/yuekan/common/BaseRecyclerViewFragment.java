/*
 * Builds a pull-to-refresh list inside the fragment frame. A refresh layout holding a header, a
 * footer and a vertical RecyclerView fills the content area. Adapters and refresh or load
 * listeners are left to subclasses.
 */
package com.cynezo.yuekan.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;

public abstract class BaseRecyclerViewFragment extends BaseFragment {

    protected PullRefreshLayout refreshLayout;
    protected RefreshHeaderView refreshHeader;
    protected LoadFooterView loadFooter;
    protected RecyclerView recyclerView;

    @Override
    protected void initView() {
        // Full-size FrameLayout params, because the layout's parent is the FrameLayout content
        // area.
        refreshLayout = new PullRefreshLayout(context);
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        refreshHeader = new RefreshHeaderView(context);
        refreshHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        loadFooter = new LoadFooterView(context);
        loadFooter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The linear layout manager gives a vertical, single-column list.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        refreshLayout.addView(refreshHeader);
        refreshLayout.addView(loadFooter);
        refreshLayout.addView(recyclerView);
        // Added to contentLayout directly, because a fragment has no setContentView to redirect.
        contentLayout.addView(refreshLayout);
    }

}
