/*
 * A book suggestion item built from a name, an id, a cover URL and the typed keyword.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * 搜索的模糊书籍
 */
public class SearchSuggestBook extends SearchBookItem implements BaseItem {

    public String keyword;

    public SearchSuggestBook(String name, long id, String cover,String keyword){
        this.name=name;
        this.id=id;
        this.coverUrl=cover;
        this.keyword=keyword;
    }

    public SearchSuggestBook(){

    }

    /**
     * Delegates to SearchSuggestItem's static highlighter, so the first occurrence of keyword
     * inside name is coloured.
     */
    public CharSequence getDisplayTitle() {
        return SearchSuggestItem.getDisplayTitle(name,keyword);
    }

}
