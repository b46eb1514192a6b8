/*
 * Holds a single keyword string for a suggestion row.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * 搜索关键字提示
 */
@Deprecated
public class SuggestItem implements BaseItem {
    public String keyword;

    public SuggestItem( String keyword) {
        this.keyword = keyword;
    }
}
