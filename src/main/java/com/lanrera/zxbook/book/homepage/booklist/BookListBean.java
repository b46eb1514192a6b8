/*
 * Plain data holder for one entry of a book list, with public fields and no checks.
 */
package com.lanrera.zxbook.book.homepage.booklist;

public class BookListBean {

    public long bookId;
    public String name;
    public String coverUrl;
    public String endStatus;
    public int wordCount;
    public String shortDesc;
    public String mark;
    public String author;
}
