package com.cynezo.yuekan.common.view.textview;

/**
 * Prepares user text (comments) for a TextView.
 */
public class TextFormatUtil {

    /** null gives "", other text loses its leading and trailing blanks. */
    public static CharSequence formatText(String text) {
        return text == null ? "" : text.trim();
    }
}
