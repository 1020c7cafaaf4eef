/*
 * Callback receiving a target view with its new and old scroll offsets.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

import android.view.View;

public interface OnScrollListener {
    void onScrollChanged(View target, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
