package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.list.row.FourBookOneRow;

/**
 * 搜索的书籍
 */
public class SearchResultFourBookOneRow extends FourBookOneRow {


}
