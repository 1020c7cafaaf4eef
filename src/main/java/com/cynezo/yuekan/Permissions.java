/*
 * Holds the name of a custom JPush message permission as a constant nested in JPushPermission.
 */
package com.cynezo.yuekan;

public final class Permissions {

    public static final class JPushPermission {
        public final static String JPUSH_MESSAGE = "com.mirotro.yuekan.permission.JPUSH_MESSAGE";
    }
}
