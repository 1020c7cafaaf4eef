package com.jalnerex.readtxt.myview.pull2refresh.support.anim;

/**
 * 动画监听回调类
 */
public interface AnimListener {

    /**
     * 动画执行过程中，执行更新
     *
     * @param currentValue
     */
    void onUpdate(float currentValue);

    /**
     * 动画执行结束
     */
    void onAnimEnd();

    /**
     * 动画执行被取消
     */
    void onAnimCancel();

}
