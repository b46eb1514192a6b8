/*
 * Holds one page of search results: a flag for more pages, a local flag, a total row count, and
 * two lists of ItemsBean entries named result and special.
 */
package com.lanrera.zxbook.book.search.beans;

import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.List;

public class SearchBean {
    /**
     * Type strings that label result entries; the first four match the values HotwordBean.getItem
     * switches on.
     */
    public static final String TYPE_SUGGEST = "suggest";
    public static final String TYPE_EXACT_SUGGEST_AUTHOR = "exact_suggest_author";
    public static final String TYPE_EXACT_SUGGEST_BOOK = "exact_suggest_book";
    public static final String TYPE_SUGGEST_AUTHOR = "suggest_author";
    public static final String TYPE_WORD = "word";
    public static final String TYPE_EXACT_WORD_BOOK = "exact_word_book";
    public static final String TYPE_EXACT_WORD_AUTHOR = "exact_word_author";
    public static final String TYPE_EXACT_WORD_CATEGORY = "exact_word_category";
    public static final String TYPE_EXACT_WORD_FREE_LIST = "exact_word_freeList";
    public static final String TYPE_EXACT_WORD_BOOK_LIST = "exact_word_bookList";


    public boolean hasMore;
    public boolean local;
    public int totalRow;
    public List<HomePageBean.ModuleBean.ItemsBean> result;
    public List<HomePageBean.ModuleBean.ItemsBean> special;
}
