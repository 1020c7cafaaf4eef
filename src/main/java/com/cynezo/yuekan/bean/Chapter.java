package com.cynezo.yuekan.bean;

/**
 * One catalog entry. Two entries are equal only when they are the same object.
 */
public class Chapter {
    public int id;
    public String title;
    /** 0 free, otherwise paid. */
    public int status;
    /** Last update, epoch seconds. */
    public int time;
}
