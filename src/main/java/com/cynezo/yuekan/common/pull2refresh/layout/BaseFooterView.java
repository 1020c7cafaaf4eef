package com.cynezo.yuekan.common.pull2refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The part of a PullRefreshLayout below its content. A pull up past getSpanHeight() and a release
 * start loading more, which calls the LoadListener. States shown: 1 pull, 2 release, 3 loading,
 * 4 loaded.
 */
public abstract class BaseFooterView extends FrameLayout {

    LoadListener loadListener;

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /** The pull distance that starts loading, and the height kept open while loading. */
    public abstract float getSpanHeight();

    protected abstract void showLoadStatus(int state);

    public interface LoadListener {
        void onLoad(BaseFooterView footer);
    }
}
