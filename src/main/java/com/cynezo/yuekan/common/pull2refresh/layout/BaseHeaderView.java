package com.cynezo.yuekan.common.pull2refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The part of a PullRefreshLayout above its content. A pull past getSpanHeight() and a release
 * start a refresh, which calls the RefreshListener. States shown: 1 pull, 2 release, 3 refreshing,
 * 4 refreshed.
 */
public abstract class BaseHeaderView extends FrameLayout {

    RefreshListener refreshListener;

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /** The pull distance that starts a refresh, and the height kept open while refreshing. */
    public abstract float getSpanHeight();

    protected abstract void showRefreshStatus(int state);

    public interface RefreshListener {
        void onRefresh(BaseHeaderView header);
    }
}
