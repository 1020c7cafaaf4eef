/*
 * Callback contract: actionOnEnd holds the work to run once an animation ends.
 */
package com.jalnerex.readtxt.fragment;

/**
 * 动画执行完之后的操作接口
 * 
 */
public interface AnimAction {
	
	public void actionOnEnd();
	
}
