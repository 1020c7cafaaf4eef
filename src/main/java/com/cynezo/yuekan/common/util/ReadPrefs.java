package com.cynezo.yuekan.common.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The reader's screen brightness, 1 to 100 (the brightness bar's range), in prefs "app".
 */
public final class ReadPrefs {

    private ReadPrefs() {
    }

    public static int getBrightness() {
        return SpUtil.getPreferences("app").getInt("brightness", 50);
    }

    /** Whether the user has set a brightness (else the screen keeps the system's). */
    public static boolean hasBrightness() {
        return SpUtil.getPreferences("app").contains("brightness");
    }

    public static void setBrightness(Activity activity, int brightness) {
        brightness = Math.max(1, Math.min(100, brightness));
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(params);
        SpUtil.put("app", "brightness", brightness);
    }
}
