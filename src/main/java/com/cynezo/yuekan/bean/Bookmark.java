package com.cynezo.yuekan.bean;

/**
 * A bookmark: the page that starts at chapterPos in the chapter, with its first line as preview.
 */
public class Bookmark {
    public int chapterId;
    public int chapterOrder;
    public int chapterPos;
    public String chapterTitle;
    public String content;
    /** Epoch seconds. */
    public int createTime;
}
