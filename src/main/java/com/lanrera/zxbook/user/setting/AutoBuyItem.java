/*
 * Row model for one auto-buy book: its ID, the name shown on the row, and whether the switch is
 * drawn as selected.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.BaseItem;

public class AutoBuyItem implements BaseItem {
    long bookId;
    String bookName;
    boolean checked;

    public AutoBuyItem(long bookId, String bookName, boolean checked) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.checked = checked;
    }
}
