/*
 * Bean with one public field: a fan's avatar string.
 */
package com.cynezo.yuekan.bean;

public class FanUser {
    public String avatar;
}
