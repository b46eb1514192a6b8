/*
 * Record of the auto_buy_record table that ties a user id to a book id and book name; id is the
 * row key.
 */
package com.lanrera.zxbook.user.setting.record;

/**
 * 自动购买记录
 */
public class AutoBuyRecord {
    public long id;

    public long uid;

    public long bookId;

    public String bookName;

    public AutoBuyRecord(long uid, long bookId, String bookName) {
        this.uid = uid;
        this.bookId = bookId;
        this.bookName = bookName;
    }
}
