package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

import android.view.View;

/**
 * A layout checks canOverStart and canOverEnd before starting a pull.
 */
public interface Pullable {
    /**
     * 判断是否到了最顶部或最左部
     *
     * @return true 到底了
     */
    boolean canOverStart();

    /**
     * 判断是否到了最下部或最右部
     *
     * @return true 到底了
     */
    boolean canOverEnd();

    View getView();

    /**
     * 按给定像素滚动视图
     */
    void scrollAViewBy(int movePixel);
}
