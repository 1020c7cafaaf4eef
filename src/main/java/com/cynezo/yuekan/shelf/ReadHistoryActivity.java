/*
 * Lists ShelfManager's reading records in a RecyclerView. The pull header and footer of the
 * refresh layout are switched off because the rows come from local records, not from pages.
 * onResume copies the records into works, sorts them by lastReadTime with the newest first, and
 * tells the adapter, which initView set. The adapter shows one placeholder row when works is
 * empty. Otherwise it shows one row per work, and each row starts ReadActivity with that work.
 */
package com.cynezo.yuekan.shelf;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseRecyclerViewActivity;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.read.ReadActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reading history: the shelf's books read on this device, last read first, with where the
 * reading stopped. A book opens the reader there.
 */
public class ReadHistoryActivity extends BaseRecyclerViewActivity {

    /**
     * The records in display order. This list is rebuilt on each resume, and the adapter reads
     * only from it.
     */
    private final List<Work> works = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        titleBar.setMiddleText("阅读历史");
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both are off because the list has no pull-to-refresh or paging.
        refreshLayout.setHasHeader(false);
        refreshLayout.setHasFooter(false);
        recyclerView.setAdapter(new HistoryAdapter());
    }

    @Override
    protected void initData() {
        // Nothing is fetched, so the loading view is hidden at once; onResume fills the rows.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading from here moves the book to the top, so the list is read again on return.
        works.clear();
        // getRecords returns ShelfManager's cached list, so the sort below reorders only this copy
        // and not the stored records.
        works.addAll(ShelfManager.getRecords());
        Collections.sort(works, new Comparator<Work>() {
            @Override
            public int compare(Work a, Work b) {
                // This sorts by descending time: compare(a at 1500, b at 1700) gives 200, which is
                // positive, so b comes first.
                return b.lastReadTime - a.lastReadTime;
            }
        });
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType gives 0 only while works is empty.
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_work, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("还没有阅读记录哦~");
                return;
            }
            // The click below captures this work, so the reader receives the record with its saved
            // chapter and position.
            final Work work = works.get(position);
            View item = holder.itemView;
            // The chapter text shows readChapterOrder plus one, so a stored 4 reads as chapter 5.
            // A lastReadTime of 0 leaves the date blank.
            ImageLoader.load(context, work.cover, R.drawable.default_work_cover, (ImageView) item.findViewById(R.id.cover));
            ((TextView) item.findViewById(R.id.title)).setText(work.title);
            ((TextView) item.findViewById(R.id.description)).setText(
                    String.format(Locale.getDefault(), "读到第%d章", work.readChapterOrder + 1));
            ((TextView) item.findViewById(R.id.author)).setText(work.author);
            ((TextView) item.findViewById(R.id.classify)).setText(
                    work.lastReadTime > 0 ? DateFormatUtil.format(work.lastReadTime, "yyyy-MM-dd") : "");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReadActivity.class);
                    // TYPE_SHELF is sent along with the whole work, so its progress fields reach
                    // ReadActivity.
                    intent.putExtra("type", ReadActivity.TYPE_SHELF);
                    intent.putExtra("work", work);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row, the placeholder, so the message shows instead
            // of a blank list.
            return works.isEmpty() ? 1 : works.size();
        }

        @Override
        public int getItemViewType(int position) {
            return works.isEmpty() ? 0 : 1;
        }
    }
}
