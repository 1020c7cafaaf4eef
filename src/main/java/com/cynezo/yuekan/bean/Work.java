/*
 * Carries a book's metadata, its discount and monthly-pass windows, its latest chapter and the
 * reader's progress, and flattens all of it to and from a Parcel so a screen can pass it in an
 * Intent. writeToParcel and the Parcel constructor walk the fields in one fixed order. The CREATOR
 * rebuilds instances through that constructor. Booleans travel as the ints 1 or 0. The optional
 * latest chapter is preceded by a presence marker, so a null chapter costs one int and reads back
 * as null.
 */
package com.cynezo.yuekan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book as the detail page, the shelf and the reader see it. Passed between screens as the
 * Parcelable extra "work". Times are epoch seconds.
 */
public class Work implements Parcelable {

    public int id;
    public int recId;
    public String title;
    public String cover;
    public String description;
    public String author;
    public String cp;
    public String category;
    public int score;
    public int wordCount;
    public int chapterCount;
    /** 0 serialising, 1 finished. */
    public int finishState;

    public int readerCount;
    public int pageViews;
    public int fansTotal;
    public int shareTotal;

    public boolean isDiscount;
    /** Below 10 is "n折", 0 is free for a limited time. */
    public int discount;
    public int discountStart;
    public int discountEnd;
    public boolean isMonth;
    public int monthStart;
    public int monthEnd;

    public Chapter latestChapter;

    /** Reading progress: chapter order in the catalog, chapter id, text offset in the chapter. */
    public int readChapterOrder;
    public int readChapterId;
    public int readChapterPos;
    public int readPage;
    public int lastReadTime;

    public Work() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, because Parcel values carry
     * no names. Adding, removing or reordering a field in one method but not the other shifts
     * every later read and garbles the object.
     */
    protected Work(Parcel in) {
        id = in.readInt();
        recId = in.readInt();
        title = in.readString();
        cover = in.readString();
        description = in.readString();
        author = in.readString();
        cp = in.readString();
        category = in.readString();
        score = in.readInt();
        wordCount = in.readInt();
        chapterCount = in.readInt();
        finishState = in.readInt();
        readerCount = in.readInt();
        pageViews = in.readInt();
        fansTotal = in.readInt();
        shareTotal = in.readInt();
        // Reads back true only for 1; writeToParcel writes only 1 or 0.
        isDiscount = in.readInt() == 1;
        discount = in.readInt();
        discountStart = in.readInt();
        discountEnd = in.readInt();
        isMonth = in.readInt() == 1;
        monthStart = in.readInt();
        monthEnd = in.readInt();
        // A marker of 1 means four chapter values follow: id, title, status and time. A marker of
        // 0 leaves latestChapter null, and the next int is readChapterOrder. Only these four
        // chapter fields survive the round trip.
        if (in.readInt() == 1) {
            latestChapter = new Chapter();
            latestChapter.id = in.readInt();
            latestChapter.title = in.readString();
            latestChapter.status = in.readInt();
            latestChapter.time = in.readInt();
        }
        readChapterOrder = in.readInt();
        readChapterId = in.readInt();
        readChapterPos = in.readInt();
        readPage = in.readInt();
        lastReadTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(recId);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(cp);
        dest.writeString(category);
        dest.writeInt(score);
        dest.writeInt(wordCount);
        dest.writeInt(chapterCount);
        dest.writeInt(finishState);
        dest.writeInt(readerCount);
        dest.writeInt(pageViews);
        dest.writeInt(fansTotal);
        dest.writeInt(shareTotal);
        dest.writeInt(isDiscount ? 1 : 0);
        dest.writeInt(discount);
        dest.writeInt(discountStart);
        dest.writeInt(discountEnd);
        dest.writeInt(isMonth ? 1 : 0);
        dest.writeInt(monthStart);
        dest.writeInt(monthEnd);
        // The marker goes first so the reading side knows whether to consume the next four values.
        dest.writeInt(latestChapter == null ? 0 : 1);
        if (latestChapter != null) {
            dest.writeInt(latestChapter.id);
            dest.writeString(latestChapter.title);
            dest.writeInt(latestChapter.status);
            dest.writeInt(latestChapter.time);
        }
        dest.writeInt(readChapterOrder);
        dest.writeInt(readChapterId);
        dest.writeInt(readChapterPos);
        dest.writeInt(readPage);
        dest.writeInt(lastReadTime);
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * The Android runtime uses this to rebuild a Work, or an array of them, from a Parcel.
     */
    public static final Creator<Work> CREATOR = new Creator<Work>() {
        @Override
        public Work createFromParcel(Parcel in) {
            return new Work(in);
        }

        @Override
        public Work[] newArray(int size) {
            return new Work[size];
        }
    };
}
