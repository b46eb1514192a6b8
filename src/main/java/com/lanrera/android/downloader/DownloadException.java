/*
 * Unchecked exception that carries only a message describing a download failure.
 */
package com.lanrera.android.downloader;

public class DownloadException extends RuntimeException {
    public DownloadException(String message) {
        super(message);
    }
}
