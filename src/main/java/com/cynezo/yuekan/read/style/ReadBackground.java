package com.cynezo.yuekan.read.style;

/**
 * 阅读背景: the six stored choices (index 0..5) and the night background, each with its page colour
 * and text colour.
 */
public enum ReadBackground {
    ZERO(0, 0xfff6f1e7, 0xff333333),
    ONE(1, 0xffe9dcc0, 0xff3b3020),
    TWO(2, 0xffcde6cd, 0xff263a26),
    THREE(3, 0xffd9e4ee, 0xff23303c),
    FOUR(4, 0xfff4dfe0, 0xff402a2c),
    FIVE(5, 0xff4a3f35, 0xffd8ccb8),
    NIGHT(6, 0xff1c1c1c, 0xff666666),
    ;

    int index;
    int backgroundColor;
    int textColor;

    ReadBackground(int index, int backgroundColor, int textColor) {
        this.index = index;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public int getIndex() {
        return index;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Unknown indexes fall back to ZERO.
     */
    public static ReadBackground getEnum(int index) {
        for (ReadBackground background : values()) {
            if (background.index == index) {
                return background;
            }
        }
        return ZERO;
    }
}
