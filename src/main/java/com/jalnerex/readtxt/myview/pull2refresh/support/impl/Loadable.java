/*
 * Contract for a load indicator linked to a PullRefreshLayout, with hooks for pull factors, scroll
 * offsets, release and starting or stopping the load.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

import com.jalnerex.readtxt.myview.pull2refresh.layout.PullRefreshLayout;

public interface Loadable {

    boolean onScroll(float deltaPullFactor);

    void onScrollChange(int scrollToY);

    void stopLoad();

    void startLoad();

    boolean onStartrRelease(float pullFactor);

    void setPullRefreshLayout(PullRefreshLayout pullRefreshLayout);
}
