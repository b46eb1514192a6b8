/*
 * A list item holding the total number of search results passed in at construction.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * 搜索结果
 */
public class SearchResultCountItem implements BaseItem {
    public int totalRow;

    public SearchResultCountItem(int totalRow) {
        this.totalRow=totalRow;
    }

}
