/*
 * Lists every chapter of the work passed in the "work" extra and opens the reader at a tapped
 * chapter. The catalog is fetched, the last-read chapter is located by matching the shelf record's
 * chapter id, and then, for a logged-in user, the ids of bought chapters are fetched. chapters and
 * boughtChapterIds are the same list objects the adapter was built with, so they are cleared and
 * refilled in place and never reassigned. The lists always stay in server order. Reversed display
 * is handled only by mapping positions in updateOrder and in the click handler.
 */
package com.cynezo.yuekan.work;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.ItemClickListener;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.db.ChapterSource;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.read.adapter.CatalogAdapter;
import com.cynezo.yuekan.shelf.ShelfManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目录: the work's chapters from the server (extra "work"), paid ones marked and bought ones
 * flagged as in the reader's drawer. A tap opens the reader at that chapter.
 */
public class CatalogActivity extends BaseActivity {

    private Work work;
    /**
     * Shared with catalogAdapter, so this list must be mutated in place, not replaced.
     */
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * Also shared with the adapter. It stays empty for a guest, because bought chapters are only
     * fetched after login.
     */
    private List<Integer> boughtChapterIds = new ArrayList<>();
    private CatalogAdapter catalogAdapter;
    /**
     * True when rows are shown last chapter first. chapters itself is never reordered.
     */
    private boolean reversed;
    /** Order of the chapter last read, -1 when there is none. */
    private int readOrder = -1;

    private RecyclerView mCatalogView;
    private TextView mCatalogNum;
    private TextView mNavOrder;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_catalog);
        mCatalogView = (RecyclerView) findViewById(R.id.catalogView);
        mCatalogNum = (TextView) findViewById(R.id.catalogNum);
        mNavOrder = (TextView) findViewById(R.id.navOrder);

        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("目录");
        mNavOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reversed = !reversed;
                mNavOrder.setText(reversed ? "倒序" : "正序");
                updateOrder();
                // After a flip the old scroll offset points into the other end of the list, so the
                // view jumps back to the top.
                mCatalogView.scrollToPosition(0);
            }
        });
    }

    @Override
    protected void initData() {
        work = getIntent().getParcelableExtra("work");
        catalogAdapter = new CatalogAdapter(context, chapters, boughtChapterIds, ChapterSource.get(context, work.id));
        catalogAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();
                // Maps the shown position back to an index in chapters. For example, with 10
                // chapters and reversed on, position 0 opens index 9.
                openChapter(reversed ? chapters.size() - 1 - position : position);
            }
        });
        mCatalogView.setAdapter(catalogAdapter);
        loadCatalog();
    }

    @Override
    protected void onRetry() {
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadCatalog();
    }

    /** Highlights the chapter last read, as the adapter counts positions in the shown order. */
    private void updateOrder() {
        // Converts the read index into a shown position. For example, with readOrder 3 among 10
        // chapters and reversed on, position 6 is highlighted; -1 stays -1.
        int position = readOrder < 0 ? -1 : reversed ? chapters.size() - 1 - readOrder : readOrder;
        catalogAdapter.updateOrder(reversed, position);
    }

    private void loadCatalog() {
        Api.getCatalog(work.id, 0, -1, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String serverNo = JsonUtil.getString(json, "ServerNo");
                JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                if (!"SN000".equals(serverNo)) {
                    Api.handleServerError(context, serverNo);
                    showWrong();
                } else if (JsonUtil.getInt(resultData, "status") != 1) {
                    YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                    showWrong();
                } else {
                    // Cleared on each successful load so a retry does not append a second copy.
                    chapters.clear();
                    JSONArray catalog = JsonUtil.getJSONArray(resultData, "catalog");
                    for (int i = 0; catalog != null && i < catalog.length(); i++) {
                        chapters.add(BeanParser.parseChapter(JsonUtil.getJSONObject(catalog, i)));
                    }
                    // The shelf's reading record names the chapter last read by id.
                    Work record = ShelfManager.getWork(work.id);
                    readOrder = -1;
                    // With no shelf record, readOrder stays -1. The loop does not stop at a match,
                    // so a repeated id leaves the last match.
                    for (int i = 0; record != null && i < chapters.size(); i++) {
                        if (chapters.get(i).id == record.readChapterId) {
                            readOrder = i;
                        }
                    }
                    mCatalogNum.setText(String.format(Locale.getDefault(), "共%d章", chapters.size()));
                    // The highlight is passed on only after chapters holds the new catalog, since
                    // the mapping depends on its size.
                    updateOrder();
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // Bought marks need the user's account, so a guest sees the catalog without
                    // them.
                    if (YueKan.getAppUser().isLogin()) {
                        loadBoughtChapters();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                showWrong();
            }
        });
    }

    private void showWrong() {
        loadingLayout.setVisibility(View.GONE);
        wrongLayout.setVisibility(View.VISIBLE);
    }

    private void loadBoughtChapters() {
        Api.getBoughtChapters(work.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                // Only a reply with both SN000 and status 1 replaces the marks. Anything else
                // keeps the current ones.
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo")) && JsonUtil.getInt(resultData, "status") == 1) {
                    boughtChapterIds.clear();
                    JSONArray lists = JsonUtil.getJSONArray(resultData, "lists");
                    for (int i = 0; lists != null && i < lists.length(); i++) {
                        // optInt yields 0 for an entry that is not a number.
                        boughtChapterIds.add(lists.optInt(i));
                    }
                    // The adapter is told to redraw because its list changed in place.
                    catalogAdapter.notifyDataSetChanged();
                }
            }

            // Without the bought marks the catalog still reads as it is.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    /** Opens the reader as the shelf does: it resolves the chapter by id against its own catalog. */
    private void openChapter(int order) {
        Chapter chapter = chapters.get(order);
        // The activity's own work object is overwritten on each tap, and its reading offset is
        // reset to 0 before it goes out as the extra.
        work.readChapterOrder = order;
        work.readChapterId = chapter.id;
        work.readChapterPos = 0;
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("work", work);
        intent.putExtra("type", ReadActivity.TYPE_SHELF);
        startActivity(intent);
    }
}
