/*
 * Row model for one book's update-notification switch. It holds the book's ID and name, the book's
 * own switch state and a master-switch flag; toString lists all four fields.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.BaseItem;

public class NotificationItem implements BaseItem {
    public long bookId;
    public String bookName;
    /**
     * The book's own setting. The constructor takes it, but loadNotificationItems then overwrites
     * it with the stored record's value, or with true if there is no record.
     */
    public boolean checked;
    public boolean enable;//总开关是否打开

    public NotificationItem(long bookId, String bookName, boolean checked) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "NotificationItem{" +
                "bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", checked=" + checked +
                ", enable=" + enable +
                '}';
    }
}
