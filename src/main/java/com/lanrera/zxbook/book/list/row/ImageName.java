/*
 * Book model for one cell of a four-book row, with optional statistics.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class ImageName extends Book {
    public ItemInfo itemInfo;
}
