/*
 * Spacing presets for the reader. Each constant stores a line gap converted from dp to pixels, a
 * paragraph gap of twice that, and an index used to persist the choice.
 */
package com.cynezo.yuekan.read.style;

import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.common.util.DensityUtil;

/**
 * 行间距
 */

public enum LineSpacing {
    XL(0, 24),
    L(1, 18),
    M(2, 10),
    S(3, 5),
    ;

    int index;
    int line;
    int paragraph;

    /**
     * Pixels are computed once, when the enum class loads, so the application must be reachable
     * through YueKan.getApplication() by then.
     */
    LineSpacing(int index, int spacing) {
        this.index = index;
        line = DensityUtil.toPx(YueKan.getApplication(), spacing);
        paragraph = line * 2;
    }

    public int getIndex() {
        return index;
    }

    public int getLine() {
        return line;
    }

    public int getParagraph() {
        return paragraph;
    }

    public static LineSpacing getEnum(int index) {
        LineSpacing spacing;
        switch (index) {
            case 1:
                spacing = L;
                break;
            case 2:
                spacing = M;
                break;
            case 3:
                spacing = S;
                break;
            // Index 0 and any unknown value fall back to XL.
            default:
                spacing = XL;
                break;
        }

        return spacing;
    }
}
