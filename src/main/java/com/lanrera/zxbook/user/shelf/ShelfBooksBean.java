/*
 * Data holder for a shelf book with its id, name and image URL, plus a nested bean describing its
 * latest chapter.
 */
package com.lanrera.zxbook.user.shelf;

public class ShelfBooksBean {

    public long id;
    public String name, imgUrl;
    public LastChapterBean lastChapter;

    public static class LastChapterBean {

        public int id, index, wordCount;
        public String name, desc, volumeTitle, url;
        public int volumeIndex;
        public long lastUpdate;
    }
}
