/*
 * Orders books by read time, newest first, parsing both time strings with the pattern "yyyy-MM-dd
 * HH:mm ss" on every comparison.
 */
package com.jalnerex.readtxt.util;

import com.jalnerex.readtxt.helper.LibraryBook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class TimeComparator implements Comparator<LibraryBook> {
    @Override
    public int compare(LibraryBook lhs, LibraryBook rhs) {
        Date lhsTime = getDate(lhs.getReadTime());
        Date rhsTime = getDate(rhs.getReadTime());
        // Comparing rhs to lhs reverses natural order, so the later time sorts first.
        return rhsTime.compareTo(lhsTime);
    }

    private Date getDate(String dateText) {
        SimpleDateFormat sdf = null;
        Date date = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ss");
            // A string that does not match the pattern is logged and gives null.
            date = sdf.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
