/*
 * Defines what the reader needs from an open book: its chapters and lookups by id or index, the
 * reading cursor and position, the page for a position, book start and end checks, and a progress
 * string. It also covers bookmark and note queries and the page view that draws the book.
 * AbstractBook implements most of it; the book id, file path and file size are left to concrete
 * books.
 */
package com.lanrera.zxbook.reader.model;

import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.paint.ReaderPageView;

import java.util.List;

public interface Book2 {

    //书名
    String getName();

    BookType getBookType();

    //设置当前读到哪里(进度)
    void setCursor(ReadingRecord cursor);

    //阅读进度页的页码
    int getPageIndex();

    // the book's type as its detail gives it (BookDetailChargeBean.bookType)
    int getSourceType();

    //书签
    List<BookmarkRecord> getBookmarks();

    ReadingRecord getCursor();

    /**
     * Built from the cursor given to setCursor.
     */
    ReadPosition getReadPosition();

    /**
     * The index must lie within the chapter list; getChapter instead returns null when out of
     * range.
     */
    ReadPosition getChapterStartPosition(int chapterIndex);

    Chapter getChapter(int index);

    void setInBookShelf(boolean inBookShelf);

    boolean isInBookShelf();

    long getOpenTime();

    void setOpenTime(long openTime);

    //章节列表
    List<Chapter> getChapters();

    //当前章节
    Chapter currentChapter();

    //当前章节下一章
    Chapter nextChapter();

    //当前章节上一章
    Chapter previousChapter();

    int getLastChapterIndex();

    /**
     * -1 when no chapter has the id, while chapterIndexOf returns 0 for an unknown chapter.
     */
    int indexOfChapter(long chapterId);

    Chapter findChapter(long chapterId);

    Chapter chapterAfter(Chapter chapter);

    Chapter chapterBefore(Chapter chapter);

    //获取页面(根据所在位置)
    PageInfo pageAt(ReadPosition position);

    boolean isAtBookEnd(ReadPosition startPosition);

    boolean isAtBookStart(ReadPosition startPosition);

    //计算阅读进度百分比
    String getProgress(ReadPosition startPosition);

    int getAverageCharsPerPage();

    //创建绘制对象
    ReaderPageView createPainter() throws UnsupportedOperationException;

    TextRegion getFirstRegion();

    void setFirstRegion(TextRegion region);

    TextRegion getLastRegion();

    void setLastRegion(TextRegion region);

    /**
     * The position given here is what hasBookmark and removeBookmark later match against.
     */
    void addBookmark(long uid, String chapterName, String bookmarkText, ReadPosition position);

    void removeBookmark(long uid, ReadPosition position);

    //是否存在指定位置的书签
    boolean hasBookmark(ReadPosition position);

    //笔记
    List<BookNoteModel> getNotes();

    //划线
    List<BookNoteModel> getAnnotations();

    boolean hasNote(TextRegion selection);

    //获取给定章节总页数
    int getPageCount(Chapter currentChapter);

    int chapterIndexOf(ReadPosition startPosition);

    long getBookId();

    String getBookFilePath();

    /**
     * @return 文件大小
     */
    long getFileSize();
}
