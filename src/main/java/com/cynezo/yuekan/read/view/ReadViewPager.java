package com.cynezo.yuekan.read.view;

/**
 * Holds the reader screen's name for the page listener: OnFlipListener is ReadController's
 * PageListener, which ReadView hands to its controller.
 */
public final class ReadViewPager {
    private ReadViewPager() {
    }

    public interface OnFlipListener extends ReadController.PageListener {
    }
}
