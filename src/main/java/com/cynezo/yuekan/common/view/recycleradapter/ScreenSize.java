/*
 * Reads the display width and height through WindowManager on first use and keeps them in static
 * fields for the rest of the process. A cached 0 means not yet measured, so later calls return the
 * first values even if the display size changes.
 */
package com.cynezo.yuekan.common.view.recycleradapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

class ScreenSize {
    private static int cachedWidth=0;
    private static int cachedHeight=0;
    static int getScreenWidth(Context context) {
        if(cachedWidth==0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            cachedWidth=outMetrics.widthPixels;
        }
        return cachedWidth;
    }

    static int getScreenHeight(Context context) {
        if(cachedHeight==0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            cachedHeight = outMetrics.heightPixels;
        }
        return cachedHeight;
    }
}
