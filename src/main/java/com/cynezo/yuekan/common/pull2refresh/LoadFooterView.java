/*
 * Footer for pull-to-load lists: it builds a layout with an image and a text, starts the loading
 * image through ImageLoader, and lets BaseFooterView drive it through showLoadStatus and
 * getSpanHeight. Each constructor chains to the three-argument one, so setup runs once.
 */
package com.cynezo.yuekan.common.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.util.ImageLoader;

public class LoadFooterView extends BaseFooterView
{
    ImageView loadingIcon;
    TextView statusText;

    public LoadFooterView(Context context)
    {
        this(context, null);
    }

    public LoadFooterView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadFooterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates the header layout straight into this view; the findViewById calls below depend
        // on it already being attached.
        LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_header, this, true);

        loadingIcon = (ImageView)this.findViewById(R.id.loading);
        statusText = (TextView)this.findViewById(R.id.textView);

        ImageLoader.load(context, R.drawable.boyi_load, loadingIcon);
    }

    @Override
    public float getSpanHeight()
    {
        // Height after layout, which stays 0 until the view has been measured.
        return this.getHeight();
    }

    /**
     * showLoadStatus in BaseFooterView
     */
    @Override
    protected void showLoadStatus(int state)
    {
        // States 1 to 4 select the load prompts; any other code leaves the current text unchanged.
        switch(state) {
            case 1:
                statusText.setText("上拉加载");
                break;
            case 2:
                statusText.setText("松开加载");
                break;
            case 3:
                statusText.setText("正在加载");
                break;
            case 4:
                statusText.setText("加载完成");
                break;
        }
    }
}
