/*
 * Single-method callback with no arguments and no return value.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

public interface OnEndListener {
    void onEnd();
}
