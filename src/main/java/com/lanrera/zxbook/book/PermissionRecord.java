package com.lanrera.zxbook.book;

/**
 * A row of permission_record: user uid may read chapter chapterId of book bookId from the cache
 * (uid -1: a free chapter, readable by everyone).
 */
public class PermissionRecord {
    public long uid;
    public long bookId;
    public long chapterId;
}
