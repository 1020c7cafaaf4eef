package com.jalnerex.readtxt.myview.pull2refresh.support.anim;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

/**
 * Builds movement animations from an int start to an int end; specialUpdateSec may be empty, and
 * callbacks go to the given AnimListener.
 */
public interface IAnimGetter {

    /**
     * 创建一个移动距离的动画。
     *
     * @param fromValue        动画开始的值
     * @param toValue          动画结束的值
     * @param interpolator     插值器
     * @param listener         动画回调
     * @param specialUpdateSec 特殊定义的Update操作时间点集合
     * @return 动画
     */
    Animator createMoveToAnim(int fromValue, int toValue, Interpolator interpolator, AnimListener listener, float... specialUpdateSec);

}
