package com.cynezo.yuekan.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.shelf.ShelfManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The YueKan API: one method per server call. Each reply reaches the callback (which may be null)
 * on the main thread as {ServerNo, ResultData}; ServerNo "SN000" is success, any other code goes
 * to handleServerError.
 */
public final class Api {

    private Api() {
    }

    /** Parameters as they travel in page URLs and request forms: URL-safe Base64 of the JSON. */
    public static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** path with the user's uid and token, the time and the encoded params, for a web page URL. */
    public static String buildUrl(String path, String params) {
        int uid = SpUtil.getInt("app", "lastId");
        return path + "?uid=" + uid
                + "&token=" + Uri.encode(SpUtil.getString(SpUtil.getPreferences("user" + uid), "token"))
                + "&time=" + System.currentTimeMillis() / 1000
                + (TextUtils.isEmpty(params) ? "" : "&data=" + Uri.encode(params));
    }

    /** Codes the server answers when the request needs a login it does not accept. */
    public static boolean isLoginError(String serverNo) {
        return "SN004".equals(serverNo) || "SN006".equals(serverNo) || "SN009".equals(serverNo);
    }

    /** Tells the user what a ServerNo other than "SN000" means. */
    public static void handleServerError(Context context, String serverNo) {
        String msg;
        if ("SN004".equals(serverNo)) {
            msg = "请先登录";
        } else if ("SN006".equals(serverNo) || "SN009".equals(serverNo)) {
            msg = "登录已失效，请重新登录";
        } else if ("SN001".equals(serverNo) || "SN002".equals(serverNo)) {
            msg = "请求有误，请稍后再试";
        } else if ("SN031".equals(serverNo)) {
            msg = "该章节需要购买";
        } else {
            msg = "服务器开小差了(" + serverNo + ")";
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** POSTs the key/value pairs as encoded JSON to path. */
    private static void request(String path, ResponseCallback callback, Object... keyValues) {
        JSONObject params = JsonUtil.newObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            JsonUtil.put(params, (String) keyValues[i], keyValues[i + 1]);
        }
        ApiClient.getInstance().enqueue(path, ApiClient.buildParams(path, ApiClient.encode(params)), callback);
    }

    /** This install's id, made once: the server keeps one visitor per device. */
    private static String deviceId() {
        String device = SpUtil.getString(SpUtil.getPreferences("app"), "device");
        if (TextUtils.isEmpty(device)) {
            device = UUID.randomUUID().toString();
            SpUtil.put("app", "device", device);
        }
        return device;
    }

    // user

    /** Visitor login: ResultData status, uid, token, token_time. */
    public static void login(ResponseCallback callback) {
        request("/user/visitor_login", callback, "device", deviceId());
    }

    public static void getUserInfo(ResponseCallback callback) {
        request("/user/info", callback);
    }

    public static void sendAuthCode(String phone, int type, ResponseCallback callback) {
        request("/user/send_code", callback, "phone", phone, "type", type);
    }

    public static void bindPhone(String phone, String code, ResponseCallback callback) {
        request("/user/bind_phone", callback, "phone", phone, "code", code);
    }

    public static void receiveTaskReward(int taskId, ResponseCallback callback) {
        request("/user/task_reward", callback, "task_id", taskId);
    }

    public static void submitFeedback(String contact, String content, ResponseCallback callback) {
        request("/user/feedback", callback, "contact", contact, "content", content);
    }

    public static void getPushList(ResponseCallback callback) {
        request("/user/push_list", callback);
    }

    /** flag 0 all off, 1 all on, 2 sets push (0/1) for wid. */
    public static void setPush(int flag, int wid, int push, ResponseCallback callback) {
        request("/user/set_push", callback, "flag", flag, "wid", wid, "push", push);
    }

    /** The user's shelf on the server, changed after time (epoch seconds). */
    public static void getShelf(int time, ResponseCallback callback) {
        request("/user/shelf", callback, "time", time);
    }

    /** Sends the device's shelf (work ids) to the server. */
    public static void sync(ResponseCallback callback) {
        request("/user/shelf_sync", callback, "wids", new JSONArray(ShelfManager.getIds()));
    }

    public static void syncReadProgress(int wid, int cid, int time, ResponseCallback callback) {
        request("/user/read_progress", callback, "wid", wid, "cid", cid, "time", time);
    }

    /** Minutes read on day (yyyyMMdd). */
    public static void reportReadTime(String day, int minutes, ResponseCallback callback) {
        request("/user/read_time", callback, "day", day, "minutes", minutes);
    }

    public static void getConfig(ResponseCallback callback) {
        request("/app/config", callback);
    }

    // works

    public static void getWorkDetail(int wid, int recId, ResponseCallback callback) {
        request("/work/detail", callback, "wid", wid, "recid", recId);
    }

    public static void getFansList(int wid, int page, ResponseCallback callback) {
        request("/work/fans", callback, "wid", wid, "page", page);
    }

    public static void getRecommend(int wid, ResponseCallback callback) {
        request("/work/recommend", callback, "wid", wid);
    }

    /** count -1 asks for every chapter from start. */
    public static void getCatalog(int wid, int start, int count, ResponseCallback callback) {
        request("/work/catalog", callback, "wid", wid, "start", start, "count", count);
    }

    public static void checkCatalogUpdate(int wid, ResponseCallback callback) {
        request("/work/catalog_update", callback, "wid", wid);
    }

    /** channel 1 Sina, 2 WeChat, 3 Moments, 4 Qzone, 5 QQ. */
    public static void recordShare(int wid, int source, int channel, String url, ResponseCallback callback) {
        request("/work/share", callback, "wid", wid, "source", source, "channel", channel, "url", url);
    }

    // comments

    public static void getCommentList(int wid, int page, ResponseCallback callback) {
        request("/comment/list", callback, "wid", wid, "page", page);
    }

    public static void getTopComments(int wid, ResponseCallback callback) {
        request("/comment/top", callback, "wid", wid);
    }

    public static void getChapterComments(int wid, int cid, int page, ResponseCallback callback) {
        request("/comment/chapter", callback, "wid", wid, "cid", cid, "page", page);
    }

    public static void postComment(int wid, int cid, int type, int score, int replyId, int uid, String title,
                                   String content, ResponseCallback callback) {
        request("/comment/post", callback, "wid", wid, "cid", cid, "type", type, "score", score,
                "reply_id", replyId, "uid", uid, "title", title, "content", content);
    }

    /** action 1 like, 2 unlike. */
    public static void likeComment(int wid, int id, int action, ResponseCallback callback) {
        request("/comment/like", callback, "wid", wid, "id", id, "action", action);
    }

    public static void deleteComment(int wid, int id, int type, ResponseCallback callback) {
        request("/comment/delete", callback, "wid", wid, "id", id, "type", type);
    }

    // rewards

    public static void getRewardOptions(ResponseCallback callback) {
        request("/reward/options", callback);
    }

    /** rewardId 0 is a custom amount, paid from money. */
    public static void reward(int wid, int rewardId, int amount, int sourceId, ResponseCallback callback) {
        request("/reward/give", callback, "wid", wid, "reward_id", rewardId, "amount", amount, "source", sourceId);
    }

    // chapters

    public static void getChapterContent(int wid, int cid, ResponseCallback callback) {
        request("/chapter/content", callback, "wid", wid, "cid", cid);
    }

    public static void buyChapter(int wid, int cid, ResponseCallback callback) {
        request("/chapter/buy", callback, "wid", wid, "cid", cid);
    }

    /** Buys count chapters starting at chapter id from. */
    public static void buyChapters(int wid, int from, int count, ResponseCallback callback) {
        request("/chapter/buy_multi", callback, "wid", wid, "from", from, "count", count);
    }

    public static void getBoughtChapters(int wid, ResponseCallback callback) {
        request("/chapter/bought", callback, "wid", wid);
    }
}
