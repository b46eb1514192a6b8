/*
 * Declares storage operations for bookshelf records: batch insert, delete and update that take
 * arrays or lists, and two per-user queries that filter by status and then by book type, or by
 * book and path.
 */
package com.lanrera.zxbook.user.shelf;

import java.util.List;

public interface BookShelfRecordDao {
    void insert(BookShelfRecord... records);

    void insert(List<BookShelfRecord> records);

    void delete(BookShelfRecord... records);

    void delete(List<BookShelfRecord> records);

    void update(BookShelfRecord... records);

    void update(List<BookShelfRecord> records);

    List<BookShelfRecord> queryByStatusAndType(long uid, int status[], int[] bookType);

    List<BookShelfRecord> queryByBookAndPaths(long uid, long bookId, String[] paths, int[] status);

}
