/*
 * A section title item with a hide flag and a showDel flag; the two-argument constructor leaves
 * showDel false.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

public class TitleItem implements BaseItem {
    public boolean hide;
    public String title;
    public boolean showDel;

    public TitleItem(String title, boolean hide) {
        this.title = title;
        this.hide = hide;
    }

    public TitleItem(String title, boolean hide,boolean showDel) {
        this.title = title;
        this.hide = hide;
        this.showDel=showDel;
    }
}
