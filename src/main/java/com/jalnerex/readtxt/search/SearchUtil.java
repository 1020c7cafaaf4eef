package com.jalnerex.readtxt.search;

import com.jalnerex.readtxt.bean.SearchKey;

import java.util.List;

/**
 * All three calls use helper key SQLiteManager.SEARCH and cast the result, assuming SQLiteManager
 * returns a SearchSQLiteHelper for that key.
 */
public class SearchUtil {

    public static void insert(SearchKey  searchKey){
        SearchSQLiteHelper helper =
                (SearchSQLiteHelper) SQLiteManager.getHelper(SQLiteManager.SEARCH);
        helper.insert(searchKey);
    }
    public static void delete(){
        SearchSQLiteHelper helper =
                (SearchSQLiteHelper)SQLiteManager.getHelper(SQLiteManager.SEARCH);
        helper.clear();
    }
    public static List<SearchKey> query(){
        SearchSQLiteHelper helper =
                (SearchSQLiteHelper) SQLiteManager.getHelper(SQLiteManager.SEARCH);
        return helper.query();
    }
}
