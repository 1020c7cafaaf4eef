package com.jalnerex.readtxt;

/************************************
 * 动画停止监听器
 ************************************/

interface PageAnimOver
{

    //动画结束
    public abstract void animEnd();

}
