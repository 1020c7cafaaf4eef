/*
 * Callback invoked when creating a page starts.
 */
package com.jalnerex.readtxt;

interface PageBeginListener
{

    //开始创建
    public abstract void pageBegin();

}
