package com.lanrera.zxbook.book;

import java.util.List;

/**
 * Storage operations for permission_record rows.
 */
public interface PermissionRecordDao {

    void insert(PermissionRecord record);

    void delete(PermissionRecord record);

    void deleteAll(List<PermissionRecord> records);

    PermissionRecord findRecord(long uid, long bookId, long chapterId);

    List<Long> findChapterIds(long uid, long bookId);

    List<PermissionRecord> findByBookId(long bookId);
}
