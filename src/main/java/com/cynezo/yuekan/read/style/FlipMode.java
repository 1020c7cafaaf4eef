package com.cynezo.yuekan.read.style;

/**
 * 翻页方式: the stored index is the position in the settings cycle, 0 (the default) first.
 */
public enum FlipMode {
    LIKE_BOOK(0),
    TRANSLATION(1),
    COVER(2),
    ;

    int index;

    FlipMode(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static FlipMode getEnum(int index) {
        for (FlipMode mode : values()) {
            if (mode.index == index) {
                return mode;
            }
        }
        return LIKE_BOOK;
    }
}
