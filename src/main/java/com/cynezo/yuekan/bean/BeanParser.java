/*
 * Turns server JSON objects into the app's beans, reading each field by its snake_case key through
 * JsonUtil. parseWork, parseChapter, parseComment, parseFan, parseRewardItem and parseTask each
 * return a new bean. parseUser instead writes into the single AppUser that AppUser.refresh then
 * saves. Flags that the server sends as ints become booleans only when equal to 1. parseComment
 * calls itself for each reply.
 */
package com.cynezo.yuekan.bean;

import com.cynezo.yuekan.common.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server JSON to beans. A null object gives a bean with empty values.
 */
public final class BeanParser {

    private BeanParser() {
    }

    /** Fills the app's user (the one AppUser) from a user-info reply's ResultData. */
    public static AppUser parseUser(JSONObject json) {
        // getCurrent loads uid 0 when no user has been loaded yet. The fields are changed in
        // memory only, so the caller must call save to keep them. The returned object is that
        // shared instance.
        AppUser user = AppUser.getCurrent();
        user.nickname = JsonUtil.getString(json, "nickname");
        user.head = JsonUtil.getString(json, "head");
        user.gender = JsonUtil.getInt(json, "gender");
        user.birthday = JsonUtil.getString(json, "birthday");
        user.signature = JsonUtil.getString(json, "signature");
        user.level = JsonUtil.getInt(json, "level");
        user.vip = JsonUtil.getInt(json, "vip");
        user.accountFlag = JsonUtil.getInt(json, "account_flag");
        user.signDays = JsonUtil.getInt(json, "sign_days");
        user.lastSignDate = JsonUtil.getString(json, "sign_date");
        user.money = JsonUtil.getInt(json, "money");
        user.voucher = JsonUtil.getInt(json, "voucher");
        user.points = JsonUtil.getInt(json, "points");
        // Only 1 counts as true, so 0, 2 or a missing key all give false. The same rule applies to
        // message_tag and is_visitor below.
        user.isMonthVip = JsonUtil.getInt(json, "month_vip") == 1;
        user.monthVipExpireTime = JsonUtil.getInt(json, "month_end");
        user.hasNewMessage = JsonUtil.getInt(json, "message_tag") == 1;
        // Overwrites whatever isVisitor was read from prefs, so after save the stored flag follows
        // the server.
        user.isVisitor = JsonUtil.getInt(json, "is_visitor") == 1;
        return user;
    }

    /**
     * Each call builds a fresh Work; the fields not read here keep their defaults.
     */
    public static Work parseWork(JSONObject json) {
        Work work = new Work();
        work.id = JsonUtil.getInt(json, "wid");
        work.title = JsonUtil.getString(json, "title");
        work.cover = JsonUtil.getString(json, "cover");
        work.description = JsonUtil.getString(json, "description");
        work.author = JsonUtil.getString(json, "author");
        work.cp = JsonUtil.getString(json, "cp");
        work.category = JsonUtil.getString(json, "category");
        work.score = JsonUtil.getInt(json, "score");
        work.wordCount = JsonUtil.getInt(json, "word_count");
        work.chapterCount = JsonUtil.getInt(json, "chapter_count");
        work.finishState = JsonUtil.getInt(json, "finish_state");
        return work;
    }

    public static Chapter parseChapter(JSONObject json) {
        Chapter chapter = new Chapter();
        chapter.id = JsonUtil.getInt(json, "cid");
        chapter.title = JsonUtil.getString(json, "title");
        chapter.status = JsonUtil.getInt(json, "status");
        chapter.time = JsonUtil.getInt(json, "time");
        return chapter;
    }

    public static Comment parseComment(JSONObject json) {
        Comment comment = new Comment();
        comment.id = JsonUtil.getInt(json, "id");
        comment.workId = JsonUtil.getInt(json, "wid");
        comment.userId = JsonUtil.getInt(json, "uid");
        comment.avatar = JsonUtil.getString(json, "avatar");
        comment.nickname = JsonUtil.getString(json, "nickname");
        comment.level = JsonUtil.getInt(json, "level");
        comment.fansLevel = JsonUtil.getInt(json, "fans_level");
        comment.fansLevelText = JsonUtil.getString(json, "fans_level_text");
        comment.createTime = JsonUtil.getInt(json, "create_time");
        comment.content = JsonUtil.getString(json, "content");
        comment.type = JsonUtil.getInt(json, "type");
        comment.chapterIndex = JsonUtil.getInt(json, "chapter_index");
        comment.rewardText = JsonUtil.getString(json, "reward_text");
        comment.score = JsonUtil.getInt(json, "score");
        comment.replyCount = JsonUtil.getInt(json, "reply_count");
        comment.likeCount = JsonUtil.getInt(json, "like_count");
        comment.liked = JsonUtil.getInt(json, "liked");
        JSONArray replies = JsonUtil.getJSONArray(json, "replies");
        // The null check in the loop condition leaves replies empty when the key is absent. Each
        // reply is parsed by this same method, so replies nested inside replies are kept too.
        for (int i = 0; replies != null && i < replies.length(); i++) {
            comment.replies.add(parseComment(JsonUtil.getJSONObject(replies, i)));
        }
        return comment;
    }

    /**
     * Only the avatar is taken from a fan entry.
     */
    public static FanUser parseFan(JSONObject json) {
        FanUser fan = new FanUser();
        fan.avatar = JsonUtil.getString(json, "avatar");
        return fan;
    }

    public static RewardItem parseRewardItem(JSONObject json) {
        RewardItem item = new RewardItem();
        item.id = JsonUtil.getInt(json, "id");
        item.amount = JsonUtil.getInt(json, "amount");
        item.currencyType = JsonUtil.getInt(json, "currency_type");
        // Kept as the raw int the server sends, not turned into a boolean.
        item.defaultSelected = JsonUtil.getInt(json, "default_selected");
        return item;
    }

    /**
     * Only the task's id and its reward amount are read.
     */
    public static Task parseTask(JSONObject json) {
        Task task = new Task();
        task.id = JsonUtil.getInt(json, "id");
        task.reward = JsonUtil.getInt(json, "reward");
        return task;
    }
}
