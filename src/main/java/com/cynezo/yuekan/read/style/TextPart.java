package com.cynezo.yuekan.read.style;

/**
 * The parts of a page drawn with their own text paint: header row, chapter title and body text.
 */
public enum TextPart {
    HEADER,
    TITLE,
    CONTENT
}
