/*
 * Book model for a popularity-list row, with item statistics info.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class OneBookPopularityList extends Book {

    public ItemInfo itemInfo;
}
