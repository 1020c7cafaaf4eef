package com.cynezo.yuekan.read.view;

/**
 * Readies a chapter's text from the server for the cache: no text becomes "", line breaks become
 * "\n". The layout (ReadController.buildPage) does the rest of the cleaning on every relayout.
 */
public class ContentFormatter {
    public static String format(String content) {
        if (content == null) {
            return "";
        }
        return content.replaceAll("\\r\\n?", "\n").trim();
    }
}
