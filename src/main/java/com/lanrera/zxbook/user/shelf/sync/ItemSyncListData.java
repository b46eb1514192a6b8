/*
 * Row model whose selection lives in a HashSet shared by every row, so a toggle on one row is seen
 * by the others and the set's size caps selection. Membership follows SyncItem equality.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.HashSet;

public class ItemSyncListData implements BaseItem {
    SyncItem mSyncRecord;
    HashSet<SyncItem> mSyncSet;
    boolean hasSync;

    public ItemSyncListData() {
    }

    public ItemSyncListData(SyncItem syncItem, HashSet<SyncItem> syncItems) {
        mSyncRecord = syncItem;
        mSyncSet = syncItems;
        hasSync = mSyncRecord.syncBook != null;
        if (hasSync) {
            mSyncSet.add(mSyncRecord);
        }
    }

    public boolean isSync() {
        return mSyncSet.contains(mSyncRecord);
    }

    public boolean isLimit() {
        // Example: with three records already in the set, a record outside it is limited; a record
        // inside it never is.
        return !mSyncSet.contains(mSyncRecord) && mSyncSet.size() > 2;
    }

    public boolean isSizeLimit() {
        return mSyncSet.size() > 2;
    }

    public void addSync() {
        mSyncSet.add(mSyncRecord);
    }

    public void removeSync() {
        mSyncSet.remove(mSyncRecord);
    }

}
