/*
 * Holds one entry's title and link for the list adapter. mModuleInfo stays null until assigned,
 * and while it is null BookStoreEntryViewHolder skips tracking.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class BookStoreEntryItem implements BaseItem {
    String title;
    String linkUrl;
    ModuleInfo mModuleInfo;

    public BookStoreEntryItem(String title, String linkUrl) {
        this.title = title;
        this.linkUrl = linkUrl;
    }
}
