package com.lanrera.zxbook.book.search.items;

/**
 * 搜索的书籍
 */
public class SearchResultBook extends SearchBookItem {

}
