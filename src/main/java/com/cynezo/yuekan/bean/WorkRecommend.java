package com.cynezo.yuekan.bean;

import android.content.Context;
import android.content.Intent;

import com.cynezo.yuekan.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * A recommended work, as the detail page's rows and the app config's lists carry it. startTime and
 * endTime (epoch seconds) bound when a config recommendation is shown.
 */
public class WorkRecommend {
    public int id;
    public int recId;
    public String title;
    public String cover;
    public long startTime;
    public long endTime;

    public static WorkRecommend parse(JSONObject json) {
        WorkRecommend item = new WorkRecommend();
        item.id = JsonUtil.getInt(json, "wid");
        item.recId = JsonUtil.getInt(json, "recid");
        item.title = JsonUtil.getString(json, "title");
        item.cover = JsonUtil.getString(json, "cover");
        item.startTime = JsonUtil.getInt(json, "start_time");
        item.endTime = JsonUtil.getInt(json, "end_time");
        return item;
    }

    /**
     * Opens the work's detail page with the recommendation id. The page is named by class name so
     * that this bean does not depend on the screen.
     */
    public static void openWork(Context context, WorkRecommend work) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.cynezo.yuekan.work.WorkDetailActivity");
        intent.putExtra("wid", work.id);
        intent.putExtra("recid", work.recId);
        context.startActivity(intent);
    }
}
