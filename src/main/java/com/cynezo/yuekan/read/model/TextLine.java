package com.cynezo.yuekan.read.model;

/**
 * One laid-out line of a page: its text, where it is drawn (x and the baseline y) and the offset of
 * its first character in the chapter's text.
 */
public class TextLine {
    public String text;
    public float x;
    public float y;
    public int offset;

    public TextLine(String text, int offset) {
        this.text = text;
        this.offset = offset;
    }
}
