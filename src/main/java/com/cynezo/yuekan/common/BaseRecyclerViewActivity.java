package com.cynezo.yuekan.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.JsonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /** Page the next paged load asks for; a pull or a retry starts again at 1. */
    protected int page = 1;
    private String pagePath;

    /**
     * Makes the list a paged one: the adapter shows it, a pull reloads page 1 and the footer loads
     * the next page, each posting {"page": page} to path; the footer shows once a page leaves more.
     */
    protected void setPaging(String path, RecyclerView.Adapter<?> adapter) {
        pagePath = path;
        recyclerView.setAdapter(adapter);
        refreshHeader.setOnRefreshListener(new BaseHeaderView.RefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView header) {
                page = 1;
                loadPage();
            }
        });
        loadFooter.setOnLoadListener(new BaseFooterView.LoadListener() {
            @Override
            public void onLoad(BaseFooterView footer) {
                loadPage();
            }
        });
        refreshLayout.setHasFooter(false);
    }

    /** A paged list loads page 1 again; other lists have nothing of their own to retry. */
    @Override
    protected void onRetry() {
        if (pagePath == null) {
            return;
        }
        page = 1;
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadPage();
    }

    protected void loadPage() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "page", page);
        addDisposable(ApiClient.getInstance().post(pagePath, ApiClient.buildParams(pagePath, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) {
                        onPage(JsonUtil.parse(data));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                        endLoading(false);
                    }
                }));
    }

    /**
     * Takes a loaded page's "lists" (page 1 replaces what was shown) and returns how many rows
     * are shown now. Only paged lists (setPaging) get here.
     */
    protected int addPage(JSONArray lists) {
        return 0;
    }

    /** Ends whichever load ran: a pull, a load-more, or the first load (which shows the list or the error view). */
    private void endLoading(boolean loaded) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.stopRefresh();
        } else if (refreshLayout.isLoadingMore()) {
            refreshLayout.loadMoreComplete();
        } else {
            loadingLayout.setVisibility(View.GONE);
            (loaded ? contentLayout : wrongLayout).setVisibility(View.VISIBLE);
        }
    }

    private void onPage(JSONObject json) {
        String serverNo = JsonUtil.getString(json, "ServerNo");
        JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
        if (!"SN000".equals(serverNo) || JsonUtil.getInt(result, "status") != 1) {
            endLoading(false);
            if ("SN000".equals(serverNo)) {
                YueKan.toast(YueKan.INFO, JsonUtil.getString(result, "msg"));
            } else {
                Api.handleServerError(context, serverNo);
            }
            return;
        }
        endLoading(true);
        int shown = addPage(JsonUtil.getJSONArray(result, "lists"));
        // 20 per page: the footer stays while more than the shown ones are left.
        page++;
        refreshLayout.setHasFooter(shown < JsonUtil.getInt(result, "count"));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

}
