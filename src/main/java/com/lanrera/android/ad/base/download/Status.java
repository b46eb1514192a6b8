/*
 * Lifecycle states a DownloadTask can be in, from download through install.
 */
package com.lanrera.android.ad.base.download;

public enum  Status {
    DEFAULT,
    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_PAUSE,
    DOWNLOAD_COMPLETE,
    DOWNLOAD_ERROR,
    INSTALL_SUCCESS,
    INSTALL_FAILURE
}
