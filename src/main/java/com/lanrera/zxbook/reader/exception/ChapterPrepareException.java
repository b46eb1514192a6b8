/*
 * Checked exception for a chapter that could not be prepared, carrying an int show type that
 * callers read through getShowType to pick how the failure is presented.
 */
package com.lanrera.zxbook.reader.exception;

public class ChapterPrepareException extends Exception {

    public static final int SHOW_TYPE_NONE = 0;
    public static final int SHOW_TYPE_TOAST = 1;
    public static final int SHOW_TYPE_STATE_LAYOUT = 2;
    /**
     * Only the message-and-showType constructor changes this; the other two leave it at
     * SHOW_TYPE_NONE.
     */
    private int mShowType = SHOW_TYPE_NONE;

    public ChapterPrepareException(String message) {
        super(message);
    }

    public ChapterPrepareException(String message, int showType) {
        super(message);
        mShowType = showType;
    }

    public ChapterPrepareException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getShowType() {
        return mShowType;
    }
}
