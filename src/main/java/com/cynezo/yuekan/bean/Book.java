package com.cynezo.yuekan.bean;

/**
 * What the device keeps about a book it has bought chapters of: the buy mode and its price.
 */
public class Book {
    public int id;
    public String title;
    public String cover;
    public int updateTime;
    /** 0 buys the next paid chapter on its own, 1 asks each time. */
    public int buyMode = 1;
    public int price;
    public boolean purchased;
}
