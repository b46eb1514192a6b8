/*
 * Wraps a BookFile as a BaseItemStat list entry for search results, keeping a reference to the
 * file rather than a copy.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItemStat;
import com.lanrera.zxbook.local.BookFile;

/**
 * 本地item
 */
public class ResultLocalItem extends BaseItemStat {
    public BookFile mBookFile;


    public ResultLocalItem(BookFile bookFile) {
        this.mBookFile = bookFile;
    }

}
