package com.cynezo.yuekan.data;

import com.cynezo.yuekan.bean.Book;

import java.util.List;

/**
 * The device's records of books (buy mode, price), by work id.
 */
public interface BookService {

    boolean isPurchased(int bookId);

    /** The stored book, or a new one with only its id set. */
    Book getBook(int bookId);

    void saveBook(Book book);

    void saveBooks(List<Book> books);

    List<Book> getBooks();
}
