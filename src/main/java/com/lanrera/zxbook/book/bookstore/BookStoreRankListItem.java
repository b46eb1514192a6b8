/*
 * Holds one book row for the ranking list: id, title, author, short description and cover address.
 * The constructor takes author before name and leaves mark and endStatus unset.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.BaseItem;

public class BookStoreRankListItem implements BaseItem {
    public long bookId;
    public String name;
    public String author;
    public String shortDesc;
    public String coverUrl;
    public Object mark;
    public String endStatus;

    public BookStoreRankListItem(long bookId, String author, String name, String shortDesc, String coverUrl) {
        this.bookId = bookId;
        this.author = author;
        this.name = name;
        this.shortDesc = shortDesc;
        this.coverUrl = coverUrl;
    }
}
