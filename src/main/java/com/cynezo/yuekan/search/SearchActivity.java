/*
 * Searches the book catalogue by keyword and shows either suggestion words or results. Before a
 * search the screen shows the server's hot words in a grid and the saved search history. A search
 * from the keyboard, the search button, a hot word or a history row goes through search, which
 * records the keyword, posts it and swaps the word panel for the result list. Both server calls go
 * through request, which hands the ResultData of a successful reply to a Reply. History lives in
 * the history list and is saved after each change, which also redraws its rows.
 */
package com.cynezo.yuekan.search;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.work.WorkDetailActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book search: the server's hot words and this device's last searches (prefs "app",
 * "searchHistory") until a search; then the books whose title or author has the keyword, each
 * opening its book page.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Most keywords kept; after each search, entries beyond this count are dropped from the oldest
     * end.
     */
    private static final int HISTORY_SIZE = 10;

    private EditText mEditText;
    private View mWordsLayout;
    private LinearLayout mHistoryList;
    private RecyclerView mResultList;
    /**
     * Backing lists for the two adapters and the history rows; each is cleared and refilled in
     * place, so the adapters keep reading the same list objects.
     */
    private final List<String> hotWords = new ArrayList<>();
    private final List<String> history = new ArrayList<>();
    private final List<Work> works = new ArrayList<>();
    private final ResultAdapter resultAdapter = new ResultAdapter();
    private final WordAdapter wordAdapter = new WordAdapter();

    @Override
    protected void initView() {
        // The search box and its buttons live in a custom title bar, inflated into titleBar before
        // the activity's own layout is set.
        View bar = LayoutInflater.from(context).inflate(R.layout.layout_search_title_bar, titleBar, false);
        titleBar.setCustomTitleView(bar);
        bar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEditText = bar.findViewById(R.id.editText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search and is consumed; returning
                // false for any other action leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        bar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the keyboard action, with the trimmed text, so a blank entry is
                // caught in search.
                search(mEditText.getText().toString().trim());
            }
        });

        setContentView(R.layout.activity_search);
        mWordsLayout = findViewById(R.id.wordsLayout);
        mHistoryList = findViewById(R.id.historyList);
        mResultList = findViewById(R.id.resultList);
        RecyclerView hotWordList = findViewById(R.id.hotWords);
        // Hot words fill a three-column grid.
        hotWordList.setLayoutManager(new GridLayoutManager(context, 3));
        hotWordList.setAdapter(wordAdapter);
        mResultList.setLayoutManager(new LinearLayoutManager(context));
        mResultList.setAdapter(resultAdapter);
        findViewById(R.id.clearHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through saveHistory, so both the stored list and the shown rows
                // become empty.
                history.clear();
                saveHistory();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading layout is hidden up front: the saved history is local and shows without
        // waiting for the hot-word request.
        loadingLayout.setVisibility(View.GONE);
        readHistory();
        showHistory();
        request("/work/hot_words", JsonUtil.newObject(), new Reply() {
            @Override
            void onResult(JSONObject result) {
                // A reply replaces the whole list; a missing "lists" array leaves it empty.
                hotWords.clear();
                JSONArray lists = JsonUtil.getJSONArray(result, "lists");
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    hotWords.add(lists.optString(i));
                }
                wordAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Entry for every search source: rejects an empty keyword with a toast, moves the keyword to
     * the front of the history, then posts it and shows the results once the reply arrives.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            YueKan.toast(YueKan.INFO, "请输入书名或作者");
            return;
        }
        // Puts the keyword in the box with the cursor at its end, so a tapped hot word or history
        // row reads as if typed.
        mEditText.setText(keyword);
        mEditText.setSelection(keyword.length());
        DateFormatUtil.hideSoftInput(mEditText, context);
        // Removing first keeps each keyword once: with history [a, b, c], searching b gives [b, a,
        // c].
        history.remove(keyword);
        history.add(0, keyword);
        // With 10 stored and a new keyword the list reaches 11, and the last, oldest entry goes.
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        // Saved before the request, so the keyword stays in history even if the search fails.
        saveHistory();

        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "keyword", keyword);
        showLoading("搜索中");
        request("/work/search", params, new Reply() {
            @Override
            void onResult(JSONObject result) {
                // Only a successful reply replaces the results and switches panels; on a failed
                // call the words panel stays.
                works.clear();
                JSONArray lists = JsonUtil.getJSONArray(result, "lists");
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    works.add(BeanParser.parseWork(JsonUtil.getJSONObject(lists, i)));
                }
                resultAdapter.notifyDataSetChanged();
                // The result list now covers the words panel until onBackPressed reverses this.
                mWordsLayout.setVisibility(View.GONE);
                mResultList.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the results shows the words again.
        if (mResultList.getVisibility() == View.VISIBLE) {
            mResultList.setVisibility(View.GONE);
            mWordsLayout.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stored text that does not parse as a JSON array is ignored, leaving the history empty.
     */
    private void readHistory() {
        history.clear();
        try {
            JSONArray array = new JSONArray(SpUtil.getString(YueKan.getConfig(), "searchHistory"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.optString(i));
            }
        } catch (JSONException ignored) {
        }
    }

    private void saveHistory() {
        // The list is stored as a JSON array string, the form readHistory parses; showHistory then
        // rebuilds the rows.
        SpUtil.put(YueKan.getConfig(), "searchHistory", new JSONArray(history).toString());
        showHistory();
    }

    private void showHistory() {
        // Rows are rebuilt from scratch on every change, in history order, newest first.
        mHistoryList.removeAllViews();
        for (final String keyword : history) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_word, mHistoryList, false);
            item.setText(keyword);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searching a history keyword moves it back to the front and saves again.
                    search(keyword);
                }
            });
            mHistoryList.addView(item);
        }
    }

    /**
     * Callback for request: receives the ResultData object of a successful reply.
     */
    private abstract class Reply {
        abstract void onResult(JSONObject result);
    }

    /** POSTs params to path; a reply with ServerNo "SN000" reaches reply, others are shown. */
    private void request(final String path, JSONObject params, final Reply reply) {
        // The path is passed both to post and to buildParams with the encoded body; the call runs
        // on an IO thread and its result is handled on the main thread, so the callbacks may touch
        // views.
        ApiClient.getInstance().post(path, ApiClient.buildParams(path, ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to addDisposable with the activity's others.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String body) {
                        // Called on every reply, also for the hot-word request that never showed
                        // loading.
                        hideLoading();
                        JSONObject json = JsonUtil.parse(body);
                        String serverNo = JsonUtil.getString(json, "ServerNo");
                        if ("SN000".equals(serverNo)) {
                            reply.onResult(JsonUtil.getJSONObject(json, "ResultData"));
                        } else {
                            Api.handleServerError(context, serverNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed call only hides loading and shows a toast; the lists keep their
                        // previous contents.
                        hideLoading();
                        YueKan.toast(YueKan.FAIL, "网络不给力，请稍后再试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_word, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each bind captures its own word, so a recycled view searches the word last bound to
            // it.
            final String word = hotWords.get(position);
            ((TextView) holder.itemView).setText(word);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(word);
                }
            });
        }

        @Override
        public int getItemCount() {
            return hotWords.size();
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 is the single placeholder row that getItemCount and getItemViewType give for
            // an empty result.
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_work, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("没有找到相关的书籍，换个词试试吧~");
                return;
            }
            final Work work = works.get(position);
            View item = holder.itemView;
            ImageLoader.load(context, work.cover, R.drawable.default_work_cover, (ImageView) item.findViewById(R.id.cover));
            ((TextView) item.findViewById(R.id.title)).setText(work.title);
            ((TextView) item.findViewById(R.id.description)).setText(work.description);
            ((TextView) item.findViewById(R.id.author)).setText(work.author);
            ((TextView) item.findViewById(R.id.classify)).setText(work.category);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    // The book page is opened with the work's id under "wid".
                    intent.putExtra("wid", work.id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty result still counts one row so the "nothing found" message shows: zero
            // works gives count 1 and type 0 at position 0.
            return works.isEmpty() ? 1 : works.size();
        }

        @Override
        public int getItemViewType(int position) {
            return works.isEmpty() ? 0 : 1;
        }
    }
}
