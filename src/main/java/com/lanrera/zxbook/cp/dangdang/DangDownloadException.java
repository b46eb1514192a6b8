/*
 * Book-preparation failure raised by DangDownloadManager, carrying one of the CODE_ constants so
 * callers can tell failure kinds apart.
 */
package com.lanrera.zxbook.cp.dangdang;

import com.lanrera.zxbook.reader.exception.BookPrepareException;

public class DangDownloadException extends BookPrepareException {
    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_FILE_TOO_LARGE = 1;
    public static final int CODE_RESPONSE_ERROR = 2;
    public static final int CODE_RENAME_ERROR = 3;
    public static final int CODE_NETWORK_CHANGE = 4;
    public static final int CODE_FILE_ERROR = 5;
    public static final int CODE_DOWNLOADING = 6;

    /**
     * Set only by the constructor and read back through getCode.
     */
    int code;
    public DangDownloadException(int code, String errorMsg){
        super(errorMsg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
