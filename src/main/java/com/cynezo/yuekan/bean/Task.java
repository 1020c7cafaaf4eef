package com.cynezo.yuekan.bean;

/**
 * A task whose reward (in vouchers) the user may claim once.
 */
public class Task {
    public int id;
    public int reward;
}
