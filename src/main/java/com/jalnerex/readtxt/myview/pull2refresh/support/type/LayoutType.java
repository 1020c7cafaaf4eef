/*
 * Holder of four int constants that select a layout mode; each value is distinct, so compare
 * against them by equality.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.type;

public class LayoutType {


    /**
     * 经典布局
     */
    public static final int LAYOUT_NORMAL = 0x0000000;


    /**
     * 侧滑抽屉布局
     */
    public static final int LAYOUT_DRAWER = 0x0000001;


    /**
     * 底层布局可以滚动
     */
    public static final int LAYOUT_SCROLLER = 0x0000010;

    /**
     * 底层布局不移动
     */
    public static final int LAYOUT_NOT_MOVE = 0x0000011;

}
