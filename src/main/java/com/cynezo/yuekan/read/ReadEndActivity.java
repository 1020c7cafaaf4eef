/*
 * Builds the end-of-book page from the Work passed in the intent. initView sets the layout and the
 * title bar, and initData reads the work, wires the two buttons, sets up both horizontal rows and
 * requests recommendations once. One recommendation reply fills both rows through fill, and each
 * row's layout is shown only if its list ended up non-empty.
 */
package com.cynezo.yuekan.read;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.bean.WorkRecommend;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.work.PublishCommentActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;
import com.cynezo.yuekan.work.adapter.WorkDetailRecommendAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page after the last page of a book (extra "work"): finished or to be continued, write a
 * review, the book page, and the two recommendation rows (adapter sources 2 and 3).
 */
public class ReadEndActivity extends BaseActivity {

    /**
     * Set from the intent in initData. Every later step reads it, including both click handlers
     * and loadRecommends.
     */
    private Work work;
    private List<WorkRecommend> sortRecommendList = new ArrayList<>();
    /**
     * These lists are owned here. The adapters are built on them and redraw them when notified.
     */
    private List<WorkRecommend> otherRecommendList = new ArrayList<>();
    private WorkDetailRecommendAdapter sortRecommendAdapter;
    private WorkDetailRecommendAdapter otherRecommendAdapter;

    private View mSortRecommendLayout;
    private View mOtherRecommendLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_read_end);
        mSortRecommendLayout = findViewById(R.id.sortRecommendLayout);
        mOtherRecommendLayout = findViewById(R.id.otherRecommendLayout);

        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The starting intent must carry this extra, because work.title is read on the next line.
        work = getIntent().getParcelableExtra("work");
        titleBar.setMiddleText(work.title);
        ((TextView) findViewById(R.id.endTip)).setText(work.finishState == 1 ? "全书完" : "未完待续，作者正在努力更新中");
        ((TextView) findViewById(R.id.endTitle)).setText("《" + work.title + "》");

        findViewById(R.id.writeComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublishCommentActivity.class);
                intent.putExtra("wid", work.id);
                startActivity(intent);
            }
        });
        findViewById(R.id.toDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WorkDetailActivity.class);
                intent.putExtra("wid", work.id);
                startActivity(intent);
            }
        });

        sortRecommendAdapter = new WorkDetailRecommendAdapter(context, sortRecommendList, 2);
        otherRecommendAdapter = new WorkDetailRecommendAdapter(context, otherRecommendList, 3);
        setUpRow(R.id.sortRecyclerView, sortRecommendAdapter);
        setUpRow(R.id.otherRecyclerView, otherRecommendAdapter);
        loadRecommends();
    }

    /**
     * Lays each row out horizontally and attaches its adapter before any data arrives.
     */
    private void setUpRow(int id, WorkDetailRecommendAdapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void loadRecommends() {
        Api.getRecommend(work.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                // Both rows are filled only when ServerNo is "SN000" and status is 1. Otherwise
                // the callback changes nothing.
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo")) && JsonUtil.getInt(resultData, "status") == 1) {
                    fill(JsonUtil.getJSONArray(resultData, "sort_rec"), sortRecommendList, sortRecommendAdapter, mSortRecommendLayout);
                    fill(JsonUtil.getJSONArray(resultData, "good_rec"), otherRecommendList, otherRecommendAdapter, mOtherRecommendLayout);
                }
            }

            // Without recommendations the rows stay hidden.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Appends without clearing first. This relies on loadRecommends running once per activity, so
     * the lists start empty.
     */
    private void fill(JSONArray array, List<WorkRecommend> list, WorkDetailRecommendAdapter adapter, View layout) {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(WorkRecommend.parse(JsonUtil.getJSONObject(array, i)));
        }
        adapter.notifyDataSetChanged();
        // A missing or empty array leaves the list empty and hides that row.
        layout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
