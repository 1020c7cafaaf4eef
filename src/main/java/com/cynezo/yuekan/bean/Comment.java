package com.cynezo.yuekan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a work or on one of its chapters, or a reward note.
 */
public class Comment {
    public int id;
    public int workId;
    public int userId;
    public String avatar;
    public String nickname;
    public int level;
    public int fansLevel;
    public String fansLevelText;
    /** Epoch seconds. */
    public int createTime;
    public String content;
    /** 1 review with a score, 2 reward, anything else plain. */
    public int type;
    /** 1-based number of the chapter the comment is about; 0 when it is about the whole work. */
    public int chapterIndex;
    public String rewardText;
    public int score;
    public int replyCount;
    public int likeCount;
    /** 1 when the current user likes it. */
    public int liked;
    public List<Comment> replies = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comment)) {
            return false;
        }
        Comment other = (Comment) o;
        return id == other.id && workId == other.workId;
    }

    @Override
    public int hashCode() {
        return 31 * id + workId;
    }
}
