/*
 * Stored row for one bookmark: owner, book, exact reading position and the texts shown in the
 * list.
 */
package com.lanrera.zxbook.reader.bookmark;

public class BookmarkRecord {
    /**
     * Row id; containsRecord ignores it when matching records by position.
     */
    public long id;

    /**
     * -1 marks a bookmark saved without login, until syncRecords moves it to a user.
     */
    public long uid;
    public long bookId;
    public String path;

    public long chapterId;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;

    public long saveTime;
    public String chapterName;
    public String bookmarkText;
    public String progress;

    /**
     * Omits chapterName and progress; used in the sync log messages.
     */
    @Override
    public String toString() {
        return "BookmarkRecord{" +
                "id=" + id +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", chapterId=" + chapterId +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                ", saveTime=" + saveTime +
                ", markText='" + bookmarkText + '\'' +
                '}';
    }
}
