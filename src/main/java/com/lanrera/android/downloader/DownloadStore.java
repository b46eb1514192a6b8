/*
 * Storage for download records: load all, save one, delete one.
 */
package com.lanrera.android.downloader;

import java.util.List;

interface DownloadStore {
    List<DownloadInfo> getRecords();

    void saveRecord(DownloadInfo record);

    int deleteRecord(DownloadInfo record);
}
