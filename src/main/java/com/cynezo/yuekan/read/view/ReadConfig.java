/*
 * Holds the reader's settings as static state shared across the reading screen, together with
 * fixed spacing and size constants in pixels. The mutable values are loaded from preferences when
 * the class first loads, and each setter updates its field and writes it back to the "app"
 * preferences. getTextPaint turns the current background and text size into a Paint for each part
 * of the page.
 */
package com.cynezo.yuekan.read.view;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.read.style.FlipMode;
import com.cynezo.yuekan.read.style.LineSpacing;
import com.cynezo.yuekan.read.style.ReadBackground;
import com.cynezo.yuekan.read.style.TextPart;

/**
 * 阅读界面配置。
 */

public class ReadConfig implements ThemeColors {
    static final String PAID_CHAPTER_TITLE = "本章为付费章节";
    static final String PURCHASE_TIP = "购买后可继续阅读，感谢您对正版的支持";
    static final String AUTO_BUY_TIP = "\u3000\u2000遇到收费章节自动购买";
    static final String BALANCE_FORMAT = "目前您的余额：%d阅币\u2000%d阅点";
    static final int MARGIN_LARGE = DensityUtil.toPx(YueKan.getApplication(), 20);
    static final int MARGIN_SMALL = DensityUtil.toPx(YueKan.getApplication(), 10);

    static final int LINE_THIN = DensityUtil.toPx(YueKan.getApplication(), 2);
    static final int GAP_SMALL = DensityUtil.toPx(YueKan.getApplication(), 6);
    static final int PADDING_MEDIUM = DensityUtil.toPx(YueKan.getApplication(), 15);
    static final int PADDING_SMALL = DensityUtil.toPx(YueKan.getApplication(), 10);
    static final int INDENT_LARGE = DensityUtil.toPx(YueKan.getApplication(), 50);
    static final int INDENT_MEDIUM = DensityUtil.toPx(YueKan.getApplication(), 30);
    static final int INDENT_WIDE = DensityUtil.toPx(YueKan.getApplication(), 50);
    static final int INDENT_SMALL = DensityUtil.toPx(YueKan.getApplication(), 10);
    static final int OFFSET_MEDIUM = DensityUtil.toPx(YueKan.getApplication(), 30);
    static final int OFFSET_LARGE = DensityUtil.toPx(YueKan.getApplication(), 80);

    static final int POPUP_WIDTH = DensityUtil.toSp(YueKan.getApplication(), 190);
    static final int ITEM_HEIGHT = DensityUtil.toSp(YueKan.getApplication(), 44);
    static final int ITEM_PADDING = DensityUtil.toSp(YueKan.getApplication(), 15);

    public static float scale = 1.0f;

    /**
     * Night mode forces the NIGHT background; otherwise the stored background index is used.
     */
    public static ReadBackground background = SpUtil.getBoolean("app", "nightMode") ? ReadBackground.NIGHT
            : ReadBackground.getEnum(SpUtil.getInt("app", "background"));
    public static boolean nightMode = SpUtil.getBoolean("app", "nightMode");
    public static boolean rollMode = YueKan.getConfig().getBoolean("roll", true);
    public static int textSize = SpUtil.getPreferences("app").getInt("textSize", 20);
    public static FlipMode flipMode = FlipMode.getEnum(SpUtil.getInt("app", "flipMode"));
    public static LineSpacing lineSpacing = LineSpacing.getEnum(SpUtil.getPreferences("app").getInt("lineSpace", 1));

    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static void setNightMode(boolean nightMode) {
        // Only a real change writes to preferences; leaving night mode restores the background
        // stored by index.
        if (ReadConfig.nightMode != nightMode) {
            ReadConfig.nightMode = nightMode;
            SpUtil.put("app", "nightMode", ReadConfig.nightMode);
            background = nightMode ? ReadBackground.NIGHT :
                    ReadBackground.getEnum(SpUtil.getInt(YueKan.getConfig(), "background"));
        }
    }

    public static void setRollMode(boolean rollMode) {
        if (ReadConfig.rollMode != rollMode) {
            ReadConfig.rollMode = rollMode;
            SpUtil.put("app", "roll", ReadConfig.rollMode);
        }
    }

    public static void setBackground(int index) {
        SpUtil.put("app", "background", index);
        background = ReadBackground.getEnum(index);
    }

    public static boolean decreaseTextSize() {
        boolean changed;
        // Text size moves in steps of 2 between 12 and 30; from the default 20, four decreases
        // reach 12 and five increases reach 30, after which each call returns false and writes
        // nothing. The return value reports whether the size changed.
        if (textSize <= 12) {
            changed = false;
        } else {
            textSize -= 2;
            SpUtil.put("app", "textSize", textSize);
            changed = true;
        }
        return changed;
    }

    public static boolean increaseTextSize() {
        boolean changed;
        if (textSize >= 30) {
            changed = false;
        } else {
            textSize += 2;
            SpUtil.put("app", "textSize", textSize);
            changed = true;
        }

        return changed;
    }

    public static void setFlipMode(int index) {
        // The index wraps modulo the number of FlipMode values, so passing one past the last mode
        // cycles back to 0; the wrapped value is what gets stored.
        index = index % FlipMode.values().length;
        flipMode = FlipMode.getEnum(index);
        SpUtil.put("app", "flipMode", index);
    }

    public static void setLineSpacing(int index) {
        // Comparing with the current preset's index skips the write when the choice is unchanged.
        if (index != lineSpacing.getIndex()) {
            lineSpacing = LineSpacing.getEnum(index);
            SpUtil.put("app", "lineSpace", index);
        }
    }

    public static Paint getTextPaint(TextPart part) {
        // A single Paint is reset and reused for every call, so a returned paint is changed by the
        // next call; callers must finish with one before asking for another part.
        paint.reset();
        paint.setColor(background.getTextColor());

        // HEADER uses a fixed 12; TITLE is bold at textSize + 4, so toSp receives 24 for the
        // default 20; CONTENT uses textSize. A part not handled here keeps only the reset paint
        // and the background's text color.
        switch (part) {
            case HEADER:
                paint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 12));
                break;

            case TITLE:
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), textSize + 4));
                break;

            case CONTENT:
                paint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), textSize));
                break;
        }
        return paint;
    }
}
