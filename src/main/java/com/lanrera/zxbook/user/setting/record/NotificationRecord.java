/*
 * Per-user, per-book notification setting: whether notifications for a book are on, plus a row id.
 */
package com.lanrera.zxbook.user.setting.record;

public class NotificationRecord {
    public long id;

    public long uid;

    public long bookId;

    public boolean enabled;

    public NotificationRecord(long uid, long bookId, boolean enabled) {
        this.uid = uid;
        this.bookId = bookId;
        this.enabled = enabled;
    }
}
