/*
 * Checked exception carrying a numeric code with its message; both are fixed at construction.
 */
package com.lanrera.zxbook.book;

/**
 * The book server refused a book's content (code 4500: the book is off the shelves).
 */
public class BookContentException extends Exception {
    private final int code;

    public BookContentException(int code, String message) {
        super(message);
        this.code = code;
    }
}
