/*
 * Keeps search key words in one SQLite table, keyed by the word itself so each word has one row.
 * insert writes or replaces a word's row, clear empties the table, and query reads back at most 20
 * words, newest time first.
 */
package com.jalnerex.readtxt.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnerex.readtxt.bean.SearchKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history: one row per key word with the time it was last searched, newest first.
 */
public class SearchSQLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "search_history";
    private static final int MAX = 20;

    public SearchSQLiteHelper(Context context) {
        super(context, "search.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // keyWord as primary key is what lets the REPLACE in insert update a repeated word instead
        // of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (keyWord TEXT PRIMARY KEY, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the key, or moves an existing one to the top with its new time. */
    public void insert(SearchKey key) {
        ContentValues values = new ContentValues();
        values.put("keyWord", key.keyWord);
        values.put("timestamp", key.timestamp);
        // CONFLICT_REPLACE drops the old row with the same word and writes the new one, so
        // searching a word again only refreshes its time, e.g. 100 becomes 250.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public List<SearchKey> query() {
        List<SearchKey> keys = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "keyWord", "timestamp" }, null, null,
                null, null, "timestamp DESC", String.valueOf(MAX));
        try {
            while (cursor.moveToNext()) {
                SearchKey key = new SearchKey();
                key.keyWord = cursor.getString(0);
                key.timestamp = cursor.getInt(1);
                keys.add(key);
            }
        } finally {
            cursor.close();
        }
        return keys;
    }
}
