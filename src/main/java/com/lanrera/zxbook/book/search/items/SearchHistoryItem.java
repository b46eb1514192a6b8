/*
 * A list item holding past search keywords; the given list is stored by reference and not copied.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.List;

public class SearchHistoryItem implements BaseItem{
    public List<String> keywordList;

    public SearchHistoryItem(List<String> keywordList) {
        this.keywordList=keywordList;
    }
}
