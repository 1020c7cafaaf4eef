/*
 * Static facade over the book service held by ServiceLocator: each method fetches that service
 * under the same key on each call and delegates to it, so nothing is cached here. contains and
 * isAutoBuy are built on getBooks and get rather than on separate service calls.
 */
package com.cynezo.yuekan.user.setting;

import com.cynezo.yuekan.data.ServiceLocator;
import com.cynezo.yuekan.data.BookService;
import com.cynezo.yuekan.bean.Book;
import com.cynezo.yuekan.common.ThemeColors;

import java.util.List;

public class BookStore implements ThemeColors {

    public static boolean isPurchased(int bookId) {
        return ((BookService) ServiceLocator.get(-3)).isPurchased(bookId);
    }

    public static boolean isFree(int bookId) {
        // A book counts as free only when its price is exactly zero.
        return ((BookService) ServiceLocator.get(-3)).getBook(bookId).price == 0;
    }

    public static void save(Book book) {
        ((BookService) ServiceLocator.get(-3)).saveBook(book);
    }

    public static void saveBooks(List<Book> books) {
        ((BookService) ServiceLocator.get(-3)).saveBooks(books);
    }

    public static List<Book> getBooks() {
        return ((BookService) ServiceLocator.get(-3)).getBooks();
    }

    public static Book get(int bookId) {
        return ((BookService) ServiceLocator.get(-3)).getBook(bookId);
    }

    /** True when a book with this id has been saved. */
    public static boolean contains(int bookId) {
        // Linear scan over the whole saved list, so cost grows with the number of books.
        for (Book book : getBooks()) {
            if (book.id == bookId) {
                return true;
            }
        }
        return false;
    }

    /** buyMode 0: the next paid chapter is bought without asking. */
    public static boolean isAutoBuy(int bookId) {
        return get(bookId).buyMode == 0;
    }
}
