/*
 * Plain mutable row holding the three ids that together identify a permission_record entry.
 * PermissionRecordDaoImpl binds them in uid, bookId, chapterId order for writes and fills them
 * from query cursors.
 */
package com.lanrera.zxbook.book;

/**
<<<<<<< HEAD
<<<<<<< HEAD
 * A row of permission_record: user uid may read chapter chapterId of book bookId from the cache
 * (uid -1: a free chapter, readable by everyone).
=======
 * Stored row of permission_record: the user may read this chapter of this book; uid -1 is a
 * record saved without login.
>>>>>>> part-book
=======
 * A row of permission_record: user uid may read chapter chapterId of book bookId from the cache
 * (uid -1: a free chapter, readable by everyone).
>>>>>>> part-reader
 */
public class PermissionRecord {
    public long uid;
    public long bookId;
    public long chapterId;
}
