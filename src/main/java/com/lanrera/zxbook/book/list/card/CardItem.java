/*
 * Holds one book row on a card; the image URL, name, author and link that CardItemViewHolder reads
 * come from the Book superclass.
 */
package com.lanrera.zxbook.book.list.card;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class CardItem extends Book {
    public boolean hideDivider;
    public ItemInfo itemInfo;
}
