package com.cynezo.yuekan.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Images through Glide: a URL with a placeholder (also shown when it fails), or a drawable
 * resource (an animated gif plays).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(Context context, String url, int placeholder, ImageView view) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    public static void load(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }
}
