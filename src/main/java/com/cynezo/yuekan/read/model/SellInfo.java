package com.cynezo.yuekan.read.model;

/**
 * How a locked chapter is sold, as the server's "sell" object gives it (prices in 阅币/阅点; the
 * is* flags are 1 for yes).
 */
public class SellInfo {
    public int isChapter;
    public int isSingle;
    public int singlePrice;
    public int isMonth;
    public int discount;
    public int chapterOriginPrice;
    public int chapterPrice;
    public int wordBase;
    public int price;
}
