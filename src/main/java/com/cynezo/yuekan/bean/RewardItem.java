package com.cynezo.yuekan.bean;

/**
 * One reward option; currencyType 1 is paid from money (阅币), anything else from voucher (阅点).
 */
public class RewardItem {
    public int id;
    public int amount;
    public int currencyType;
    public int defaultSelected;
}
