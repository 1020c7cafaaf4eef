/*
 * Wraps Glide loads into an ImageView in three overloads: a URL string, a Uri and a resource id.
 * The URL and Uri versions show errorId both while loading and when loading fails. The resource-id
 * version sets neither.
 */
package com.jalnerex.readtxt.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    public static void load(Context context, String url, int errorId, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions
                            .placeholderOf(errorId)
                            .error(errorId))
                    .into(imageView);
        } catch (Exception e) {
            // Catches exceptions thrown while the request is set up, such as Glide.with on a
            // destroyed activity, and logs the message instead of crashing.
            Log.e("GlideUtil",e.getMessage());
        }

    }

    public static void load(Context context, int recId, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(recId)
                    .into(imageView);
        } catch (Exception e) {
            Log.e("GlideUtil",e.getMessage());
        }

    }

    public static void load(Context context, Uri url, int errorId, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions
                            .placeholderOf(errorId)
                            .error(errorId))
                    .into(imageView);
        } catch (Exception e) {
            Log.e("GlideUtil",e.getMessage());
        }

    }
}
