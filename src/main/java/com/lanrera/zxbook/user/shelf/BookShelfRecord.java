/*
 * Holds one bookshelf entry: book identity and details, a sync status, an add time and a reading
 * position. The shorter constructors stamp addTime with the current clock, while the longer ones
 * take it from the caller. Most metadata fields are marked transient, so Java serialization skips
 * them; bookId, the position fields, folderName and bookMark are not. Equality and hashing depend
 * only on bookId, uid and path.
 */
package com.lanrera.zxbook.user.shelf;

import java.util.Objects;

public class BookShelfRecord {
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_PACKAGE = 2;
    public static final int TYPE_INNER = 3;

    public static final int STATUS_SYNC = 0;        // 与服务器同步
    public static final int STATUS_ADD = 1;         // 新增云同步
    public static final int STATUS_DEL = 2;         // 删除云同步

    /**
     * addTime is set to the current time; uid, status and id stay 0, so status starts at the
     * STATUS_SYNC value.
     */
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, String bookmark, int lastChapter) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.addTime = System.currentTimeMillis();
        this.lastUpdateChapter = lastChapter;
        this.bookMark = bookmark;
    }

    /**
     * Same as the constructor above except bookMark stays null.
     */
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, int lastChapter) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.addTime = System.currentTimeMillis();
        this.lastUpdateChapter = lastChapter;
    }

    /**
     * The caller's addTime is kept instead of the current time.
     */
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, String bookmark, int lastChapter, long addTime) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.lastUpdateChapter = lastChapter;
        this.addTime = addTime;
        this.bookMark = bookmark;
    }

    /**
     * Fills every field except id, bookMark, updateChapters and isUpdate, which keep their Java
     * defaults.
     */
    public BookShelfRecord(long bookId, long uid, String bookName, int lastUpdateChapter, String auth, String path, String image, int bookType, int status, long addTime, long chapterId, int paragraphIndex, int wordIndex, int charIndex, String folderName) {
        this.bookId = bookId;
        this.uid = uid;
        this.bookName = bookName;
        this.lastUpdateChapter = lastUpdateChapter;
        this.auth = auth;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.status = status;
        this.addTime = addTime;

        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        this.wordIndex = wordIndex;
        this.charIndex = charIndex;
        this.folderName = folderName;
    }

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public BookShelfRecord() {
    }

    /**
     * Not part of equals or hashCode, so records with different ids but the same bookId, uid and
     * path compare equal.
     */
    public transient long id;

    public long bookId;

    public transient long uid;

    public transient String bookName;

    public transient int lastUpdateChapter;

    /**
     * 书籍作者
     */
    public transient String auth;

    /**
     * 文件路径
     */
    public transient String path;

    /**
     * 封面图像
     */
    public transient String image;


    /**
     * 书本类型
     */
    public transient int bookType;

    public transient int status;

    public transient long addTime;

    @Deprecated
    public transient boolean isUpdate;

    public transient int updateChapters;

    //位置信息
    public long chapterId;
    public int paragraphIndex;
    public int wordIndex;
    public int charIndex;

    public String folderName;

    public String bookMark;

    @Override
    public String toString() {
        // Omits image and isUpdate.
        return "BookShelfRecord{" +
                "id=" + id +
                ", bookId=" + bookId +
                ", uid=" + uid +
                ", bookName='" + bookName + '\'' +
                ", lastUpdateChapter=" + lastUpdateChapter +
                ", auth='" + auth + '\'' +
                ", folderName='" + folderName + '\'' +
                ", path='" + path + '\'' +
                ", bookType=" + bookType +
                ", status=" + status +
                ", addTime=" + addTime +
                ", updateChapters=" + updateChapters +
                ", chapterId=" + chapterId +
                ", paragraphIndex=" + paragraphIndex +
                ", wordIndex=" + wordIndex +
                ", charIndex=" + charIndex +
                ", bookMark=" + bookMark +
                '}';
    }

    /**
     * Two records match when bookId, uid and path agree; Objects.equals lets two null paths count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookShelfRecord that = (BookShelfRecord) o;
        return bookId == that.bookId &&
                uid == that.uid &&
                Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal records always share a hash code.
        return Objects.hash(bookId, uid, path);
    }

}
