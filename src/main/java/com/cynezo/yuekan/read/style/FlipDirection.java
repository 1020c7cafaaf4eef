/*
 * Which way a page turn goes: NEXT forward, PREVIOUS back.
 */
package com.cynezo.yuekan.read.style;

/**
 * 翻页方向
 */
public enum FlipDirection {
    NEXT,
    PREVIOUS
}
