/*
 * A BookPrepareException subtype that adds no state, built from either a message or a wrapped
 * cause.
 */
package com.lanrera.zxbook.reader.exception;

public class NoCopyrightException extends BookPrepareException {
    public NoCopyrightException(String message) {
        super(message);
    }

    public NoCopyrightException(Throwable cause) {
        super(cause);
    }
}
