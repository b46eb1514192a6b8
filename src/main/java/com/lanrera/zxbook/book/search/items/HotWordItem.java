/*
 * A list item carrying a hot search word, an accompanying tip and its position in the list.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

public class HotWordItem implements BaseItem {
    public String word;
    public String tip;
    public int position;

    public HotWordItem(String word, String tip, int position) {
        this.word = word;
        this.tip = tip;
        this.position = position;
    }
}
