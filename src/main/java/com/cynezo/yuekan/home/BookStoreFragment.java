/*
 * Shows the book store home page in the shared web view, under a custom title bar with two
 * buttons: the search text opens the search screen, and the library button opens a category page
 * in a separate web activity. initData issues the first page load through reload and then calls
 * Api.sync with null. reload builds the index address from a fixed host plus the path that
 * Api.buildUrl returns for the store index.
 */
package com.cynezo.yuekan.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.BaseWebViewFragment;
import com.cynezo.yuekan.search.SearchActivity;

public class  BookStoreFragment extends BaseWebViewFragment {


    @Override
    protected void initView() {
        super.initView();
        titleBar.setVisibility(View.VISIBLE);
        // The layout is inflated against titleBar so it gets that parent's layout params, but not
        // attached (false), because setCustomTitleView adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_book_store_title_bar, titleBar, false);
        titleBar.setCustomTitleView(view);
        view.findViewById(R.id.textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //书城分类
                Intent intent = new Intent(context, BoyiWebActivity.class);
                // The host and the page path go in separate extras, and pagefresh is set to true.
                intent.putExtra("index", "http://books.example");
                intent.putExtra("path", "/sc/category/library");
                intent.putExtra("pagefresh", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        //加载书城
        reload();
        // The sync call runs only after the page load has been requested.
        Api.sync(null);
    }

    @Override
    protected void reload() {
        // Rebuilt on every reload, so the path from Api.buildUrl is current each time.
        String path = Api.buildUrl("/sc/index/index", "");
        // The host and path are joined as they are, with no separator added here.
        String indexUrl = "http://books.example" + path;
        //加载书城
        webWidget.loadUrl(indexUrl);
    }
}
