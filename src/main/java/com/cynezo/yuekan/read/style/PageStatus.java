package com.cynezo.yuekan.read.style;

/**
 * State of a laid-out chapter. NOT_BUY is only asked of the layout for a locked chapter; the
 * chapter then gets one of the sale statuses CHAPTER_AND_MORE, CHAPTER_AND_SINGLE, SINGLE_ONLY or
 * RECHARGE.
 */
public enum PageStatus {
    SUCCESS,
    LOADING,
    FAILURE,
    LOGIN,
    NOT_BUY,
    CHAPTER_AND_MORE,
    CHAPTER_AND_SINGLE,
    SINGLE_ONLY,
    RECHARGE
}
