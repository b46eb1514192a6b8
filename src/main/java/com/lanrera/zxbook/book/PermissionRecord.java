package com.lanrera.zxbook.book;

/**
 * Stored row of permission_record: the user may read this chapter of this book; uid -1 is a
 * record saved without login.
 */
public class PermissionRecord {
    public long uid;
    public long bookId;
    public long chapterId;
}
