/*
 * Data-access contract for permission rows. Writes, single and batch, are keyed by the full
 * uid/bookId/chapterId triple. Lookups go by that triple, by user and book, or by book alone.
 */
package com.lanrera.zxbook.book;

import java.util.List;

/**
 * Chapter permissions per user and book (table permission_record).
 */
public interface PermissionRecordDao {
    void insert(PermissionRecord record);

    void delete(PermissionRecord record);

    void deleteAll(List<PermissionRecord> records);

    PermissionRecord findRecord(long uid, long bookId, long chapterId);

    List<Long> findChapterIds(long uid, long bookId);

    List<PermissionRecord> findByBookId(long bookId);
}
