package com.cynezo.yuekan.read.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chapter: the title lines (first page only) and the content lines. The page covers
 * the content offsets from getStartPos (inclusive) to getEndPos (exclusive); both are 0 on a page
 * with no content line, such as a title-only or reward-only page.
 */
public class Page {
    public int index;
    public List<TextLine> headerLines = new ArrayList<>();
    public List<TextLine> contentLines = new ArrayList<>();
    /**
     * The reader's name for contentLines: the same list.
     */
    public List<TextLine> lines = contentLines;
    /**
     * Top of the end-of-chapter reward icon; 0 when the page has none.
     */
    public float rewardY;

    public Page(int index) {
        this.index = index;
    }

    public int getStartPos() {
        return contentLines.isEmpty() ? 0 : contentLines.get(0).offset;
    }

    public int getEndPos() {
        if (contentLines.isEmpty()) {
            return 0;
        }
        TextLine last = contentLines.get(contentLines.size() - 1);
        return last.offset + last.text.length();
    }

    public int getStartOffset() {
        return getStartPos();
    }

    public int getEndOffset() {
        return getEndPos();
    }
}
