/*
 * This is a value object for one book file to fetch. Its equals and hashCode agree, so hash-based
 * collections treat two tasks for the same book and target path as one.
 */
package com.lanrera.zxbook.reader.epub.download;

import android.text.TextUtils;

/**
 * Equality and hash use bookId and path only; the url takes no part, so tasks differing only by
 * URL are the same.
 */
class DownloadTask {
    private final String bookId;
    private final String path;
    private final String url;

    DownloadTask(String id, String url, String path) {
        this.bookId = id;
        this.url = url;
        this.path = path;
    }

    String getBookId() {
        return bookId;
    }

    String getPath() {
        return path;
    }

    String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof DownloadTask) {
            DownloadTask request = (DownloadTask) object;
            // TextUtils.equals compares the string contents and is true when both are null.
            return TextUtils.equals(this.bookId, request.bookId) &&
                    TextUtils.equals(this.path, request.path);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // With both fields empty the hash is 0, which stays consistent with equals because
        // TextUtils.equals treats null and "" alike.
        if (TextUtils.isEmpty(this.bookId) && TextUtils.isEmpty(this.path)) {
            return 0;
        } else {
            // The two strings are joined, so ("ab","c") and ("a","bc") hash alike. equals still
            // tells them apart, which only costs a collision.
            String key = this.bookId + this.path;
            return key.hashCode();
        }
    }

    @Override
    public String toString() {
        // Only bookId is printed; path and url are left out.
        return "DownloadTask{" +
                "bookId='" + bookId + '\'' +
                '}';
    }
}
