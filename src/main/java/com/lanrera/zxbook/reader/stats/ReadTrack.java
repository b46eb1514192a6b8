/*
 * Row of the open_history table recording a book the user opened, its last read time and a copy of
 * its display details; createByBook fills one from a PaidOnlineBook and stamps it with the current
 * time.
 */
package com.lanrera.zxbook.reader.stats;

import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;

public class ReadTrack {
    /**
     * These match the column and table names written in the DAO's SQL strings.
     */
    public static final String BOOK_ID = "book_id";
    public static final String TABLE = "open_history";


    /**
     * Left at 0 by createByBook; the DAO's insert turns 0 into NULL.
     */
    public transient long _id;

    public long bookId;

    public long lastReadTime;

    public String author;
    public String desc;
    public String img;
    public String bookName;
    public int wordCount;
    public String category;

    public static ReadTrack createByBook(PaidOnlineBook book) {
        ReadTrack track = new ReadTrack();
        track.bookId = book.getBookId();
        track.lastReadTime = System.currentTimeMillis();
        track.author = book.getAuthor();
        track.bookName = book.getName();
        track.img = book.getCover();
        track.desc = book.getDesc();
        track.wordCount = book.getWordCount();
        track.category = book.getCategory();
        return track;
    }
}
