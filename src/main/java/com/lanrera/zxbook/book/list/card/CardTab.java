/*
 * Holds one tab's title and its selected flag; CardListViewHolder sets the flag, and
 * CardTabViewHolder reads it to style the title.
 */
package com.lanrera.zxbook.book.list.card;

import com.lanrera.zxbook.base.arch.BaseItem;

public class CardTab implements BaseItem {
    String title;
    boolean selected;

    public CardTab(String title) {
        this.title = title;
    }
}
