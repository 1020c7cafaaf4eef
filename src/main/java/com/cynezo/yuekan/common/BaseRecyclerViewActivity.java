package com.cynezo.yuekan.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;

/**
 * Content is a PullRefreshLayout holding a refresh header, a load footer and a vertical list.
 * Subclasses still supply initData and the adapter.
 */
public abstract class BaseRecyclerViewActivity extends BaseActivity {

    protected PullRefreshLayout refreshLayout;
    protected RefreshHeaderView refreshHeader;
    protected LoadFooterView loadFooter;
    protected RecyclerView recyclerView;

    @Override
    protected void initView() {
        refreshLayout = new PullRefreshLayout(context);
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This is BaseActivity's override, so the layout lands inside contentLayout under the
        // title bar.
        setContentView(refreshLayout);

        refreshHeader = new RefreshHeaderView(context);
        refreshHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        loadFooter = new LoadFooterView(context);
        loadFooter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The order of these addView calls fixes the child indices inside PullRefreshLayout:
        // header 0, footer 1, list 2.
        refreshLayout.addView(refreshHeader);
        refreshLayout.addView(loadFooter);
        refreshLayout.addView(recyclerView);
    }

}
