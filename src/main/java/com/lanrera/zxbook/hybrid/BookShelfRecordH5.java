/*
 * Plain data holder for one bookshelf entry: id, name, last chapter index, image URL.
 */
package com.lanrera.zxbook.hybrid;

public class BookShelfRecordH5 {
    public long bookId;
    public String bookName;
    public int lastChapterIndex;
    public String imageUrl;
}
