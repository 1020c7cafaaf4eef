/*
 * Lists the books kept in BookStore, the largest updateTime first, each with a checkbox that is on
 * when buyMode is 0. A tap on a row flips that book, and the two bulk buttons set every listed
 * book; each change is written back at once with BookStore.save. updateToggleButtons enables open
 * all only while some book is off, and close all only while some book is on; it runs after every
 * change. Pulling to refresh rereads the store.
 */
package com.cynezo.yuekan.user.setting;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.Book;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自动购买管理：购买过章节的作品，每本一个开关（BookStore 的 buyMode，0 为自动购买），
 * 阅读页的自动购买按钮读写的也是它。
 */
public class AutoBuyManagerActivity extends BaseActivity {

    private PullRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mCloseAll;
    private TextView mOpenAll;

    /**
     * A sorted copy of the store's books, shared by the adapter and the toggle buttons.
     */
    private List<Book> books = new ArrayList<>();
    private BookAdapter bookAdapter = new BookAdapter();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mOpenAll) {
                setAllAutoBuy(true);
            } else if (v == mCloseAll) {
                setAllAutoBuy(false);
            } else {
                onBackPressed();
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_auto_buy_manage);
        titleBar.setMiddleText("自动购买");
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(clickListener);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mCloseAll = (TextView) findViewById(R.id.closeAll);
        mOpenAll = (TextView) findViewById(R.id.openAll);
        mCloseAll.setOnClickListener(clickListener);
        mOpenAll.setOnClickListener(clickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(bookAdapter);
        ((RefreshHeaderView) findViewById(R.id.refreshHeader)).setOnRefreshListener(new BaseHeaderView.RefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView header) {
                loadBooks();
                // loadBooks finishes before it returns, so the header can stop at once.
                mRefreshLayout.stopRefresh();
            }
        });
    }

    @Override
    protected void initData() {
        loadBooks();
    }

    /** The books kept on this device, the last read first. */
    private void loadBooks() {
        books.clear();
        books.addAll(BookStore.getBooks());
        Collections.sort(books, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                // b minus a puts the larger updateTime first. For example, a=100 and b=300 give
                // 200, which is above 0, so a sorts after b.
                return b.updateTime - a.updateTime;
            }
        });
        bookAdapter.notifyDataSetChanged();
        updateToggleButtons();
    }

    private void updateToggleButtons() {
        // Example: if every book has buyMode 0, someOff stays false and open all is disabled. With
        // an empty list, both buttons are disabled.
        boolean someOn = false;
        boolean someOff = false;
        for (Book book : books) {
            someOn = someOn || book.buyMode == 0;
            someOff = someOff || book.buyMode != 0;
        }
        mOpenAll.setEnabled(someOff);
        mCloseAll.setEnabled(someOn);
    }

    private void setAutoBuy(Book book, boolean autoBuy) {
        // On is stored as 0 and off as 1; any mode other than 0 reads as off.
        book.buyMode = autoBuy ? 0 : 1;
        BookStore.save(book);
    }

    private void setAllAutoBuy(boolean autoBuy) {
        // Every listed book is saved, including those already in the wanted state.
        for (Book book : books) {
            setAutoBuy(book, autoBuy);
        }
        YueKan.toast(YueKan.SUCCESS, "设置成功");
        bookAdapter.notifyDataSetChanged();
        updateToggleButtons();
    }

    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new BookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auto_buy_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("购买过章节的作品会出现在这里");
                return;
            }
            final Book book = books.get(position);
            final BookViewHolder bookHolder = (BookViewHolder) holder;
            ImageLoader.load(context, book.cover, R.drawable.default_work_cover, bookHolder.cover);
            bookHolder.title.setText(book.title);
            bookHolder.checkBox.setChecked(book.buyMode == 0);
            // The row takes the tap; the CheckBox only shows the state.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buyMode != 0 means the book is off now, so it turns on; a book that is on is
                    // set to 1.
                    setAutoBuy(book, book.buyMode != 0);
                    // Only this row's checkbox and the buttons are redrawn, not the whole list.
                    bookHolder.checkBox.setChecked(book.buyMode == 0);
                    updateToggleButtons();
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list shows one row, the hint that bought books appear here.
            return books.size() == 0 ? 1 : books.size();
        }

        @Override
        public int getItemViewType(int position) {
            return books.size() == 0 ? 0 : 1;
        }
    }

    private static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        CheckBox checkBox;

        BookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
