/*
 * Parses a JSON array of book records into LibraryBook objects, percent-encoding the book name
 * wherever it appears inside each download URL. A JSON error at any element ends parsing, and the
 * books built before it are returned, so bad input gives a shorter or empty list, not null.
 */
package com.jalnerex.readtxt.util;

import com.jalnerex.readtxt.helper.LibraryBook;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJson {
    public static ArrayList<LibraryBook> getBookByJosn(String info) {
        ArrayList<LibraryBook> book = new ArrayList<>();
        try {
            JSONArray myJsonArray = new JSONArray(info);
            for (int i = 0; i < myJsonArray.length(); i++) {
                JSONObject json = myJsonArray.getJSONObject(i);
                int bookId = json.getInt("bookId");
                String name = json.getString("bookName");
                String author = json.getString("author");
                String img = json.getString("img");
                String type = json.getString("type");
                String state = json.getString("state");
                String updateTime = json.getString("updateTime");
                String content = json.getString("content");
                String download = json.getString("download");
                // URLEncoder turns spaces into '+', which is then swapped for '%20'; for example a
                // name "A B" appears in the URL as "A%20B".
                download = download.replace(name, URLEncoder.encode(name).replace("+", "%20"));
                LibraryBook libBook = new LibraryBook(bookId, name, author, download, 2, img, 2, 0, updateTime, "");
                book.add(libBook);
            }
        } catch (JSONException e) {
        }
        return book;
    }
}
