/*
 * Hands out one shared BookService by integer key and keeps, per work id, the last catalog update
 * time, both in SharedPreferences through SpUtil. get returns the book service only for
 * BOOK_SERVICE and throws for any other key, so callers cast the Object result themselves. Each
 * book is stored as one JSON string under its id in the "books" prefs and rebuilt field by field
 * on read. parse turns a null JSON object into a default Book, which getBook then stamps with the
 * id that was asked for.
 */
package com.cynezo.yuekan.data;

import android.content.SharedPreferences;

import com.cynezo.yuekan.bean.Book;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The device's small stores: services by key (BOOK_SERVICE) and, per work, the server's catalog
 * update time, all in SharedPreferences.
 */
public final class ServiceLocator {

    public static final int BOOK_SERVICE = -3;

    /**
     * Both objects are created when the class loads and are shared by every caller. The book
     * service reads the prefs on each call and caches nothing.
     */
    private static final ServiceLocator instance = new ServiceLocator();
    private static final BookService bookService = new PrefsBookService();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public static Object get(int key) {
        if (key == BOOK_SERVICE) {
            return bookService;
        }
        // Any other key throws instead of returning null; for example, get(0) fails with "no
        // service 0".
        throw new IllegalArgumentException("no service " + key);
    }

    /** The catalog update_time last seen for the work, 0 when never. */
    public int getUpdateTime(int wid) {
        // The work id is the key as text in the "catalog" prefs: work 42 reads key "42".
        return SpUtil.getInt("catalog", String.valueOf(wid));
    }

    public void setUpdateTime(int wid, int time) {
        SpUtil.put("catalog", String.valueOf(wid), time);
    }

    /** Books as JSON in prefs "books", keyed by id. */
    private static final class PrefsBookService implements BookService {

        private SharedPreferences preferences() {
            return SpUtil.getPreferences("books");
        }

        @Override
        public boolean isPurchased(int bookId) {
            return getBook(bookId).purchased;
        }

        @Override
        public Book getBook(int bookId) {
            Book book = parse(JsonUtil.parse(preferences().getString(String.valueOf(bookId), null)));
            // The id is set after parsing, so a book that was never stored still comes back
            // carrying the requested id.
            book.id = bookId;
            return book;
        }

        @Override
        public void saveBook(Book book) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "id", book.id);
            JsonUtil.put(json, "title", book.title);
            JsonUtil.put(json, "cover", book.cover);
            JsonUtil.put(json, "updateTime", book.updateTime);
            JsonUtil.put(json, "buyMode", book.buyMode);
            JsonUtil.put(json, "price", book.price);
            JsonUtil.put(json, "purchased", book.purchased);
            // Writing under the same id overwrites the earlier record, so saving a book twice
            // keeps only the latest fields.
            SpUtil.put(preferences(), String.valueOf(book.id), json.toString());
        }

        @Override
        public void saveBooks(List<Book> books) {
            for (Book book : books) {
                saveBook(book);
            }
        }

        @Override
        public List<Book> getBooks() {
            List<Book> books = new ArrayList<>();
            // The map from getAll has no defined order, so the order of the returned books is not
            // fixed. Each value is turned into text before it is parsed.
            for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                books.add(parse(JsonUtil.parse(String.valueOf(entry.getValue()))));
            }
            return books;
        }

        private static Book parse(JSONObject json) {
            Book book = new Book();
            if (json != null) {
                book.id = JsonUtil.getInt(json, "id");
                book.title = JsonUtil.getString(json, "title");
                book.cover = JsonUtil.getString(json, "cover");
                book.updateTime = JsonUtil.getInt(json, "updateTime");
                book.buyMode = JsonUtil.getInt(json, "buyMode");
                book.price = JsonUtil.getInt(json, "price");
                // optBoolean gives false when the key is absent, so a record without the flag
                // counts as not purchased.
                book.purchased = json.optBoolean("purchased");
            }
            return book;
        }
    }
}
