/*
 * An exact-match book result that adds a latest-chapter number, an init flag and a bookshelf flag.
 */
package com.lanrera.zxbook.book.search.items;

public class SearchResultExactBook extends SearchResultBook{
    public int lastUpdateChapter;
    public boolean hasInit = false;
    public boolean mInBookShelf;
}
