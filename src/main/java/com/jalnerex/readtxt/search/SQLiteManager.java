package com.jalnerex.readtxt.search;

import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.jalnerex.readtxt.MyApplication;

/**
 * One database helper per key, made on first use: -2 is the search history (kept under the app's database
 * folder by DatabaseContext).
 */
public class SQLiteManager {
    public static final int SEARCH = -2;
    private static final SparseArray<SQLiteOpenHelper> helpers = new SparseArray<>();

    public static synchronized SQLiteOpenHelper getHelper(int key) {
        SQLiteOpenHelper helper = helpers.get(key);
        if (helper == null && key == SEARCH) {
            helper = new SearchSQLiteHelper(new DatabaseContext(MyApplication.getApplication()));
            helpers.put(key, helper);
        }
        return helper;
    }
}
