/*
 * Declares operations over lists of BookShelfRecord: incremental sync with an add-or-update flag,
 * marking local additions and removals, and clearing.
 */
package com.lanrera.zxbook.user.shelf;

import java.util.List;

public interface BookShelfRecordHandler {

    /**
     * 增量同步
     */
    void syncRecords(boolean addOrUpdate, List<BookShelfRecord> records);

    /**
     * 本地新增 进行标记
     */
    void addRecords(List<BookShelfRecord> records);

    /**
     * 本地删除，进行标记
     */
    void removeRecords(List<BookShelfRecord> records);

    void clear();
}
