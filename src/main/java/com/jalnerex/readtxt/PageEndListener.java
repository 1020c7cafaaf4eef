/*
 * Callback invoked when creating a page stops.
 */
package com.jalnerex.readtxt;

interface PageEndListener
{

    //停止创建
    public abstract void pageEnd();

}
