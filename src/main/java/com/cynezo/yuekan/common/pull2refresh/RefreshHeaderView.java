/*
 * Header for pull-to-refresh lists, built like the load footer from the same layout and loading
 * image, with BaseHeaderView calling showRefreshStatus with state codes and getSpanHeight for its
 * extent. Construction funnels through the three-argument constructor.
 */
package com.cynezo.yuekan.common.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.util.ImageLoader;

public class RefreshHeaderView extends BaseHeaderView
{
    ImageView loadingIcon;
    TextView statusText;

    public RefreshHeaderView(Context context)
    {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Attaching to this view (the true flag) must come before the lookups below, or they would
        // return null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_header, this, true);

        loadingIcon = (ImageView)this.findViewById(R.id.loading);
        statusText = (TextView)this.findViewById(R.id.textView);

        ImageLoader.load(context, R.drawable.boyi_load, loadingIcon);
    }

    @Override
    public float getSpanHeight()
    {
        // The extent equals the view's current height, 0 before the first layout pass.
        return this.getHeight();
    }

    /**
     * showRefreshStatus in BaseHeaderView
     */
    @Override
    protected void showRefreshStatus(int state)
    {
        // Codes 1 to 4 pick the refresh prompts in order from pull to done; unmatched codes change
        // nothing.
        switch(state) {
            case 1:
                statusText.setText("下拉刷新");
                break;
            case 2:
                statusText.setText("松开刷新");
                break;
            case 3:
                statusText.setText("正在刷新");
                break;
            case 4:
                statusText.setText("刷新完成");
                break;
        }
    }

}
