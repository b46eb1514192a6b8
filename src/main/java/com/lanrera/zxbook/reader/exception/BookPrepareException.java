/*
 * Checked exception that signals a book could not be prepared, built from either a message or a
 * wrapped cause.
 */
package com.lanrera.zxbook.reader.exception;

public class BookPrepareException extends Exception {

    public BookPrepareException(String message) {
        super(message);
    }

    public BookPrepareException(Throwable cause) {
        super(cause);
    }
}
