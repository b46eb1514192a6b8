/*
 * A word suggestion item. One constructor takes a title and a keyword; the other uses the item's
 * keyword as the title and leaves mKeyword unset.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.homepage.HomePageBean;

/**
 * 搜索的模糊词
 */
public class SearchSuggestWord extends SearchSuggestItem {
    public SearchSuggestWord( String title,String keyword) {
        this.mTitle = title;
        this.mKeyword = keyword;
    }

    public SearchSuggestWord(HomePageBean.ModuleBean.ItemsBean item) {
        this.mTitle =item.keyword;
    }
}
