package com.cynezo.yuekan.bean;

/**
 * A push message's extras: type 1 opens a book, 5 a web page, 6 a link.
 */
public class Push {
    public int type;
    public int bookId;
    public int readFlag;
    public int chapterId;
    public String index;
    public String path;
    public boolean pageFresh;
    public boolean share;
    public String shareUrl;
    public int shareType;
    public boolean shareFresh;
    public String shareTitle;
    public String shareDesc;
    public String shareImage;
    public String url;
}
