package com.cynezo.yuekan.common;

/**
 * Outcome of a payment: result 1 paid, 0 failed; msg says which.
 */
public interface PayCallback {

    void onResult(int result, String msg);

    void onCancel();
}
