/*
 * Builds an author search-result entry by copying author, bookId and desc from a response item.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItemStat;
import com.lanrera.zxbook.book.homepage.HomePageBean;

/**
 * 搜索的作者
 */
public class SearchResultAuthor extends BaseItemStat {
    public String author;
    public long bookId;
    public String desc;

    /**
     * The constructor reads the item's fields directly, so a null item throws
     * NullPointerException.
     */
    public SearchResultAuthor(HomePageBean.ModuleBean.ItemsBean item) {
        this.author = item.author;
        this.bookId = item.bookId;
        this.desc = item.desc;
    }
}
