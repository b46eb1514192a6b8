/*
 * An author suggestion item that holds a bookId along with the title and keyword it inherits from
 * its parent.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.homepage.HomePageBean;

/**
 * 搜索的精准作者
 */
public class SearchSuggestAuthorExact extends SearchSuggestItem {
    public long bookId;

    public SearchSuggestAuthorExact(long bookId,String title, String keyword) {
        this.bookId=bookId;
        this.mTitle = title;
        this.mKeyword = keyword;
    }

    /**
     * Takes the title from the item's name and leaves mKeyword unset.
     */
    public SearchSuggestAuthorExact(HomePageBean.ModuleBean.ItemsBean item) {
        this.bookId = item.bookId;
        mTitle=item.name;
    }

}
