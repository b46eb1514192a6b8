/*
 * Row model for the download list; it keeps the record and set but never marks the row selected.
 */
package com.lanrera.zxbook.user.shelf.sync;

import java.util.HashSet;

public class ItemSyncDownloadData extends ItemSyncListData {

    public ItemSyncDownloadData(SyncItem syncItem,HashSet<SyncItem> downloadItems) {
        mSyncRecord = syncItem;
        mSyncSet = downloadItems;
    }
}
