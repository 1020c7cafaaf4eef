/*
 * Loads one ranking page with a single /rank/list request that returns both the tab's rank types
 * and the works of the chosen type. load sends the current tabId and rankId, and show rebuilds
 * both lists from the reply and stores the server's rank as the new rankId. A click on another
 * type changes rankId and calls load again. Only the latest request is kept in request, and it is
 * disposed on destroy.
 */
package com.cynezo.yuekan.ranking;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseFragment;
import com.cynezo.yuekan.common.ItemClickListener;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.ranking.bean.RankType;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ranking page: the rank types of a tab (1 男生, 2 女生) on the left, the ranked works of the
 * chosen type on the right. Hosted by RankingListActivity (its own title bar) and by the hot tab
 * of HomeActivity.
 */
public class RankingFragment extends BaseFragment {

    private final List<RankType> types = new ArrayList<>();
    private final List<Work> works = new ArrayList<>();
    private RankTypeAdapter typeAdapter;
    private RankWorkAdapter workAdapter;
    private int tabId;
    /**
     * Starts from the argument (0 asks the server for its default). It then follows the user's
     * clicks and the server's "rank" value.
     */
    private int rankId;
    /**
     * The subscription of the newest request. onSubscribe disposes the previous one, so after two
     * quick clicks only the later reply reaches show.
     */
    private Disposable request;

    public static RankingFragment newInstance(int tabId, int rankId) {
        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        args.putInt("rankId", rankId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // initView reads the arguments, so the fragment must be created through newInstance.
        tabId = getArguments().getInt("tabId");
        rankId = getArguments().getInt("rankId");
        if (getActivity() instanceof RankingListActivity) {
            titleBar.setVisibility(View.GONE);
        } else {
            // titleText and titleBar belong to BaseFragment.
            titleBar.setMiddleText(titleText);
        }
        // Passing true attaches the inflated ranking layout inside contentLayout, and the returned
        // view is the parent that holds it.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_ranking, contentLayout, true);
        RecyclerView typeList = view.findViewById(R.id.typeList);
        RecyclerView workList = view.findViewById(R.id.workList);
        typeList.setLayoutManager(new LinearLayoutManager(context));
        workList.setLayoutManager(new LinearLayoutManager(context));
        typeAdapter = new RankTypeAdapter(context, types, new ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();
                // A position below 0 means the holder is no longer bound to an item, so the click
                // is ignored. Clicking the type already shown sends no request.
                if (position >= 0 && types.get(position).id != rankId) {
                    rankId = types.get(position).id;
                    typeAdapter.setSelectedPosition(position);
                    load();
                }
            }
        });
        workAdapter = new RankWorkAdapter(context, works);
        typeList.setAdapter(typeAdapter);
        workList.setAdapter(workAdapter);
    }

    @Override
    protected void initData() {
        load();
    }

    @Override
    protected void onRetry() {
        // A retry reuses the current tabId and rankId, including a rankId set by a click whose
        // request failed.
        wrongLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        load();
    }

    /** The tab's rank types and the works of rankId (0: the first type). */
    private void load() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "tab", tabId);
        JsonUtil.put(params, "rank", rankId);
        ApiClient.getInstance().post("/rank/list", ApiClient.buildParams("/rank/list", ApiClient.encode(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (request != null) request.dispose();
                        request = d;
                    }

                    @Override
                    public void onNext(String body) {
                        // Only ServerNo "SN000" counts as success. Any other code goes to the
                        // shared error handler and shows the retry layout, and the loading layout
                        // is hidden in both cases.
                        JSONObject json = JsonUtil.parse(body);
                        String serverNo = JsonUtil.getString(json, "ServerNo");
                        JSONObject result = JsonUtil.getJSONObject(json, "ResultData");
                        if (!"SN000".equals(serverNo)) {
                            Api.handleServerError(context, serverNo);
                            wrongLayout.setVisibility(View.VISIBLE);
                        } else {
                            show(result);
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setVisibility(View.GONE);
                        wrongLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void show(JSONObject result) {
        types.clear();
        JSONArray array = JsonUtil.getJSONArray(result, "types");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = JsonUtil.getJSONObject(array, i);
            RankType type = new RankType();
            type.id = JsonUtil.getInt(item, "id");
            type.name = JsonUtil.getString(item, "name");
            types.add(type);
        }
        // The server's choice overrides rankId. This is how the 0 sent on first load becomes a
        // real type id.
        rankId = JsonUtil.getInt(result, "rank");
        int selected = 0;
        // If several types match, the last match wins. No match leaves the first type selected.
        // For example, ids [3,5,7] with rank 5 select index 1.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).id == rankId) selected = i;
        }
        typeAdapter.setSelectedPosition(selected);

        // Works are replaced, not appended, so each reply shows only the chosen type's list.
        works.clear();
        array = JsonUtil.getJSONArray(result, "lists");
        for (int i = 0; array != null && i < array.length(); i++) {
            works.add(BeanParser.parseWork(JsonUtil.getJSONObject(array, i)));
        }
        workAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a late reply from touching the fragment's views after it is
        // destroyed.
        if (request != null) request.dispose();
    }
}
