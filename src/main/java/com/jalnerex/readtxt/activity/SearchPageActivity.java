/*
 * Runs a book search screen: on creation it binds the views, asks the server for hot keywords to
 * fill a flow layout, and loads saved search history into a list. A search can start from the
 * typed text, a hot keyword or a history entry. Each path records a SearchKey with the current
 * time in seconds through SearchUtil and then calls search. search closes the keyboard, sends the
 * keyword, and swaps the keyword/history panel for the result panel once a reply parses; typing
 * swaps back. The keyword, history and result lists are fields shared with their adapters, so they
 * are cleared and refilled in place.
 */
package com.jalnerex.readtxt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.bean.SearchKey;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.listener.OnTextChangeListener;
import com.jalnerex.readtxt.myview.FlowLayout;
import com.jalnerex.readtxt.myview.MyListView;
import com.jalnerex.readtxt.myview.PowerEditText;
import com.jalnerex.readtxt.myview.scrollayout.ScrollLayout;
import com.jalnerex.readtxt.okhttp.OkHttpResult2;
import com.jalnerex.readtxt.okhttp.OkHttpUtil;
import com.jalnerex.readtxt.search.HotKeyAdapter;
import com.jalnerex.readtxt.search.SearchHistoryAdapter;
import com.jalnerex.readtxt.search.SearchResultAdapter;
import com.jalnerex.readtxt.search.SearchUtil;
import com.jalnerex.readtxt.util.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPageActivity extends BaseActivity implements View.OnClickListener {
    private TextView mSearch;
    private PowerEditText mKeyEdit;
    /**
     * Refilled on each successful search reply, and a new SearchResultAdapter wraps it each time.
     */
    private List<ResourseBook> searchResults = new ArrayList<>();
    /**
     * Hot keywords from the server; the flow layout's click callback looks them up by position.
     */
    private List<String> keyWords = new ArrayList<>();
    /**
     * Handed to SearchHistoryAdapter in initViews, so fetchHistory must refill this same list
     * rather than replace it; history clicks also index into it by position.
     */
    private List<SearchKey> searchKeys = new ArrayList<>();
    private FlowLayout mFlowLayout;
    private ListView mResultView;
    private TextView mResultNum;
    private View mResultPanel;
    private SearchResultAdapter searchResultAdapter;
    private MyListView mHistoryView;
    private SearchHistoryAdapter searchHistoryAdapter;
    private ScrollLayout mScrollLayout;
    /**
     * Reuses an existing history entry: it gets a fresh timestamp and is stored again. The box
     * then shows its text with the cursor moved to the end, and the search runs.
     */
    private SearchHistoryAdapter.OnItemClickListener onHistoryItemClickListener = new SearchHistoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            SearchKey searchKey = searchKeys.get(position);
            searchKey.timestamp = Tools.currentTimeSeconds();
            SearchUtil.insert(searchKey);
            mKeyEdit.setText(searchKey.keyWord);
            mKeyEdit.setSelection(searchKey.keyWord.length());
            search(searchKey.keyWord);
        }
    };

    /**
     * initViews must run before fetchHistory, which notifies the history adapter that initViews
     * creates; the hot-word request finishes later, in its callback.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_page);
        initViews();
        fetchRecommend();
        searchKeys.clear();
        fetchHistory();
    }

    /**
     * Any edit goes back to the keyword and history panel, hides the results, and resets the
     * button label to the exact text the search click handler compares against.
     */
    private OnTextChangeListener onTextChangeListener = new OnTextChangeListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mScrollLayout.setVisibility(View.VISIBLE);
            mResultPanel.setVisibility(View.GONE);
            mSearch.setText("搜索");
        }
    };
    /**
     * The button has two roles, chosen by its label. With the label the text listener sets, it
     * searches the trimmed text and shows a toast for an empty or all-blank entry. With any other
     * label it empties the box.
     */
    private View.OnClickListener onSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("搜索".equals(mSearch.getText().toString())) {
                String key = mKeyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(SearchPageActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                } else {
                    SearchKey searchKey = new SearchKey();
                    searchKey.keyWord = key;
                    searchKey.timestamp = Tools.currentTimeSeconds();
                    SearchUtil.insert(searchKey);
                    search(searchKey.keyWord);
                }
            } else {
                mKeyEdit.setText("");
            }
        }
    };
    /**
     * Works like a history click, except that it builds a new SearchKey from the clicked hot
     * keyword.
     */
    private HotKeyAdapter.OnItemClickListener onHotKeyItemClick = new HotKeyAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            String key = keyWords.get(position);
            SearchKey searchKey = new SearchKey();
            searchKey.keyWord = key;
            searchKey.timestamp = Tools.currentTimeSeconds();
            SearchUtil.insert(searchKey);

            mKeyEdit.setText(searchKey.keyWord);
            mKeyEdit.setSelection(searchKey.keyWord.length());

            search(key);
        }
    };

    /**
     * Looks up the views, wires the text listener and click handlers, and binds the history list
     * to its adapter; back and clear are handled by the activity's own onClick.
     */
    private void initViews() {
        mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        mSearch = (TextView) findViewById(R.id.search);
        mKeyEdit = (PowerEditText) findViewById(R.id.editText);
        mKeyEdit.setOnTextChangeListener(onTextChangeListener);
        mSearch.setOnClickListener(onSearchClick);
        mResultView = (ListView) findViewById(R.id.resultView);
        mResultNum = (TextView) findViewById(R.id.resultNum);
        mResultPanel = findViewById(R.id.resultPanel);
        mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
        mHistoryView = (MyListView) findViewById(R.id.search_history);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);

        searchHistoryAdapter = new SearchHistoryAdapter(this, searchKeys);
        mHistoryView.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.setOnItemClickListener(onHistoryItemClickListener);
    }

    /**
     * Replaces the contents of the shared history list with the result of SearchUtil.query, then
     * tells the adapter to redraw.
     */
    private void fetchHistory() {
        //先读
        searchKeys.clear();
        searchKeys.addAll(SearchUtil.query());
        searchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Clear deletes the stored history and then reloads it, so the list shows whatever query
     * returns after the delete.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.clear:
                SearchUtil.delete();    //清空历史
                fetchHistory();         //重新加载历史纪录
                break;
        }
    }

    /**
     * Requests the hot-word list, a JSON array of strings, and builds a new adapter for the flow
     * layout from it.
     */
    private void fetchRecommend() {
        //拿网络数据
        String url = NetConst.serverIp + NetConst.getHotWord;
        OkHttpUtil.get2(url, new OkHttpResult2() {
            @Override
            public int onSuccess(String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    keyWords.clear();   //流式布局会用
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String key = jsonArray.getString(i);
                        keyWords.add(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is set even when parsing failed, so a bad reply shows the words read
                // before the error, or none. A failed request leaves the layout untouched.
                mFlowLayout.setAdapter(new HotKeyAdapter(SearchPageActivity.this, keyWords, onHotKeyItemClick));
                return 0;
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The result panel replaces the keyword panel only after the whole reply parses. keyword is
     * final so the callback can pass it to the adapter.
     */
    private void search(final String keyword) {
        Tools.closeKeyboard(mKeyEdit, SearchPageActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", keyword);
            // The query goes out as Base64 of {"key": keyword}, and NO_WRAP keeps line breaks out
            // of the URL. For example, "ab" becomes {"key":"ab"}, which encodes to
            // eyJrZXkiOiJhYiJ9. It is URL-encoded, or the server would read a '+' in it as a space.
            String param = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            String url = NetConst.serverIp + NetConst.searchURL + "?param=" + URLEncoder.encode(param);
            OkHttpUtil.get2(url, new OkHttpResult2() {
                @Override
                public int onSuccess(String data) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        // Cleared before parsing; a JSONException part way through leaves the list
                        // holding the books read so far and the panels unchanged.
                        searchResults.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int bookid = jsonObject.getInt("bookid");
                            String bookname = jsonObject.getString("bookname");
                            String author = jsonObject.getString("author");
                            // booktype, count and cost arrive as strings and are parsed to int,
                            // while bookid is read as an int directly.
                            int booktype = Integer.valueOf(jsonObject.getString("booktype"));
                            String cover = jsonObject.getString("cover");
                            int count = Integer.valueOf(jsonObject.getString("count"));
                            String introduction = jsonObject.getString("introduction");
                            String url = jsonObject.getString("url");
                            int cost = Integer.valueOf(jsonObject.getString("cost"));

                            ResourseBook resourseBook = new ResourseBook(bookid, bookname, author, url, cover, count, booktype, introduction, cost);
                            searchResults.add(resourseBook);
                        }
                        mResultPanel.setVisibility(View.VISIBLE);
                        mScrollLayout.setVisibility(View.GONE);
                        // Shows the number of books parsed, e.g. "3" for a three-element array.
                        mResultNum.setText(searchResults.size() + "");
                        searchResultAdapter = new SearchResultAdapter(SearchPageActivity.this, searchResults);
                        // The keyword is given to the new adapter before the adapter is attached
                        // to the list.
                        searchResultAdapter.update(keyword);
                        mResultView.setAdapter(searchResultAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                // A failed request leaves the current panels as they are.
                @Override
                public void onFailure(String error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
