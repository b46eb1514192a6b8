/*
 * Room entity for one reading_record row: which user read which book, keyed by online bookId
 * and/or local file path, and where in it reading stopped (chapter, paragraph, element, char).
 * create builds an unsaved row from a Book2. ReadingRecordDaoImpl binds these fields by position,
 * and ReadingRecordManager looks rows up by (uid, bookId, path) and merges them.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;

/**
 * 阅读记录
 */
@Entity(tableName = "reading_record")
public class ReadingRecord {
    /**
     * Zero marks a row not yet stored: the insert binds it through nullif(?, 0), so SQLite assigns
     * a new id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    /**
     * 账号id
     */
    public long uid;
    public long bookId;
    public String path;
    public long chapterId;//本地书里为文件偏移量
    public String chapterName;
    public int paragraphIndex;//段落下标
    public int elementIndex;//元素下标
    public int charIndex;//字下标
    /**
     * 最近章节下标
     */
    @ColumnInfo(name = "latestChapterIdx")
    public long inBookIndex;

    @Override
    public String toString() {
        return "ReadingRecord{" +
                "id=" + id +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", chapterId=" + chapterId +
                ", chapterName=" + chapterName +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                ", inBookIdx=" + inBookIndex +
                '}';
    }

    public static ReadingRecord create(long uid, Book2 book) {
        // A book that is not a BaseOnlineBook keeps bookId 0, and one that is not a LocalBook
        // keeps path "" rather than null. The lookup compares path with =, and SQL NULL matches
        // nothing.
        long bookId = 0;
        String path = "";
        if (book instanceof BaseOnlineBook) {
            BaseOnlineBook onlineBook = (BaseOnlineBook)book;
            bookId = onlineBook.getBookId();
        }
        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook)book;
            path = localBook.getBookFilePath();
        }

        ReadingRecord record = new ReadingRecord();
        record.uid = uid;
        record.bookId = bookId;
        record.path = path;
        // chapterId is taken from getFileSize() and that same value is passed to findChapter. If
        // no chapter is found, chapterName stays null, and the three position indexes stay 0.
        record.chapterId = book.getFileSize();
        Chapter chapter = book.findChapter(record.chapterId);
        if (chapter != null) {
            record.chapterName = chapter.getChapterName();
        }
        return record;
    }
}
