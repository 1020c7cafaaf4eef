/*
 * Gives fragments the same frame as the activity base: onCreateView inflates the title bar,
 * loading, content and error views and runs initView, while initData waits until the fragment has
 * a view and is visible to the user. onViewCreated covers a fragment that is already visible when
 * its view appears, and setUserVisibleHint covers one that becomes visible later, as in a pager.
 * The firstLoad flag lets initData run once per onCreate. The loaded flag pairs each analytics
 * page start with one page end when the fragment is hidden.
 */
package com.cynezo.yuekan.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.view.TitleBar;
import com.cynezo.yuekan.common.view.popupwindow.LoadingPopup;

public abstract class BaseFragment extends Fragment implements ThemeColors {

    protected Context context;
    protected LinearLayout rootLayout;
    protected TitleBar titleBar;
    protected View loadingLayout;
    protected FrameLayout contentLayout;
    protected LinearLayout wrongLayout;

    protected AlertDialog loadingDialog;
    private View rootView;
    /**
     * True until initData has run; set back only in onCreate.
     */
    private boolean firstLoad;
    /**
     * True between a page start and its matching page end.
     */
    private boolean loaded;

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetry();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        firstLoad = true;
        loaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_base, container, false);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        ImageView loadingGif = (ImageView) view.findViewById(R.id.loading);
        contentLayout = (FrameLayout) view.findViewById(R.id.contentLayout);
        wrongLayout = (LinearLayout) view.findViewById(R.id.wrongLayout);
        wrongLayout.setOnClickListener(retryListener);

        ImageLoader.load(context, R.drawable.boyi_load, loadingGif);

        initView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // rootView is null only on the first onViewCreated after creation or after onDestroyView,
        // so this block runs once per view.
        if (rootView == null) {
            rootView = view;
            // The hint is true by default, so a fragment used outside a pager loads its data here.
            if (getUserVisibleHint()) {
                if (firstLoad) {
                    firstLoad = false;
                    initData();
                }
                trackPage(true);
                loaded = true;
            }
        }
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next view repeats the visibility check; firstLoad stays false, so a
        // rebuilt view does not call initData again.
        rootView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before any view exists; onViewCreated then does the loading and
        // tracking later.
        if (rootView == null) {
            return;
        }

        // Data is loaded lazily the first time the page becomes visible
        if (isVisibleToUser && firstLoad) {
            firstLoad = false;
            initData();
        }

        if (isVisibleToUser) {
            trackPage(true);
            loaded = true;
        } else {
            // Guards against a page end with no matching start, for example a false hint for a
            // page that was never shown.
            if (loaded) {
                loaded = false;
                trackPage(false);
            }
        }
    }

    protected void trackPage(boolean start) {
        if (start) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected void onRetry() {}

    public void showLoading(String msg) {
        hideLoading();
        loadingDialog = LoadingPopup.showLoading(context, msg);
    }

    public void hideLoading() {
        LoadingPopup.dismissLoading(loadingDialog);
    }

}
