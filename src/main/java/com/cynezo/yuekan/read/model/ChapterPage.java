package com.cynezo.yuekan.read.model;

import com.cynezo.yuekan.read.style.PageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter laid out into pages, with its load or sale status and, for a locked chapter, what it
 * sells for.
 */
public class ChapterPage {
    public String title;
    public List<Page> pages = new ArrayList<>();
    public PageStatus status;
    public SellInfo sellInfo;

    public ChapterPage(String title) {
        this.title = title;
    }

    public int getPageCount() {
        return pages.size();
    }

    public Page getPage(int index) {
        return pages.get(index);
    }
}
