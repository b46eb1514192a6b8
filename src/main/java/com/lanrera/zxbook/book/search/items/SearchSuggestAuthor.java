/*
 * A fuzzy author suggestion whose constructors delegate to SearchSuggestAuthorExact, so it holds
 * the same data and differs only in class.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.homepage.HomePageBean;

/**
 * 搜索的模糊作者
 */
public class SearchSuggestAuthor extends SearchSuggestAuthorExact {
    public SearchSuggestAuthor(long bookId,String author, String keyword) {
        super(bookId,author,keyword);
    }

    public SearchSuggestAuthor(HomePageBean.ModuleBean.ItemsBean item) {
        super(item);
    }
}
