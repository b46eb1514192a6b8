/*
 * Book model for a cell showing cover, name and read count.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class ImageNameReadCount extends Book {
    public ItemInfo itemInfo;
}
