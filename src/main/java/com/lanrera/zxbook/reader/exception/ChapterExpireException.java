/*
 * A ChapterPrepareException that carries only a message, so its show type stays SHOW_TYPE_NONE.
 */
package com.lanrera.zxbook.reader.exception;

public class ChapterExpireException extends ChapterPrepareException {
    public ChapterExpireException(String message) {
        super(message);
    }
}
