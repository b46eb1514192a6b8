/*
 * Holds one book's data as public fields with no behaviour; several fields are typed Object, so
 * the shape of their content is not fixed by this class.
 */
package com.lanrera.zxbook.book.bean;

public class BookBean {
    public String coverUrl;
    public String name;
    public String author;
    public Object bookMark;
    public String shortDesc;
    public int bookId;
    public int wordCount;
    public Object readingCount;
    public String cpid;
    public Object ranking;
    public Object mark;
    public String endStatus;
    public Object tags;
    public Object parentCategory;
    public Object category;
    public Object cornerInfo;
}
