/*
 * Book model shown as image, name and description, carrying item statistics info.
 */
package com.lanrera.zxbook.book.list.image;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class ImageNameDesc extends Book {
    public ItemInfo itemInfo;
}
