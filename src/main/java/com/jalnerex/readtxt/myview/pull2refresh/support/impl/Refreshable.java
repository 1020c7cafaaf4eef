/*
 * Mirrors Loadable with refresh in place of load: the same scroll hooks, release check and
 * PullRefreshLayout setter, plus startRefresh and stopRefresh.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

import com.jalnerex.readtxt.myview.pull2refresh.layout.PullRefreshLayout;

public interface Refreshable {

    boolean onScroll(float deltaPullFactor);

    void onScrollChange(int scrollToY);

    void stopRefresh();

    void startRefresh();

    boolean onStartRelease(float pullFactor);

    void setPullRefreshLayout(PullRefreshLayout pullRefreshLayout);

}
