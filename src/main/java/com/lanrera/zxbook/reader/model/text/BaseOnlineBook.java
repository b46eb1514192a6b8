/*
 * Common state for online books identified by a numeric book id: author, cover, and the finished,
 * downloadable and trial flags, all plain fields set by callers. Identity rests on the id alone,
 * so equals and hashCode agree, and two instances of the same concrete class with the same id
 * compare equal whatever their other fields hold. The book type drives two choices. TXT books
 * report one skipped chapter, and EPUB and EPUB_DANG books get an EpubPainter. Other types fall
 * back to the parent's behaviour.
 */
package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.reader.model.AbstractBook;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.paint.EpubPainter;
import com.lanrera.zxbook.reader.paint.ReaderPageView;

public abstract class BaseOnlineBook extends AbstractBook {

    private String author;
    private String cover;
    private boolean finished;
    private boolean downloadable;
    private boolean trial;
    /**
     * Fixed at construction; it is the only field that equals and hashCode read.
     */
    private long bookId;

    public BaseOnlineBook(long bookId) {
        this.bookId = bookId;
    }

    @Override
    public final long getBookId() {
        return bookId;
    }

    /**
     * 获取作者名称
     */
    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 获取小说封面
     */
    public final String getCover() {
        return cover;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * 是否已完结
     */
    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * 是否可下载
     */
    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    /**
     * 是否正在试读
     */
    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Override
    protected int getSkippedChapterCount() {
        // Only TXT books change the count, to exactly 1; every other type keeps what AbstractBook
        // returns.
        return getBookType() == BookType.TXT ? 1 : super.getSkippedChapterCount();
    }

    @SuppressWarnings({"SimplifiableIfStatement", "EqualsWhichDoesntCheckParameterClass"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a different subclass with the
        // same id is not equal.
        if (o == null || getClass() != o.getClass()) return false;

        BaseOnlineBook that = (BaseOnlineBook) o;

        return bookId == that.bookId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, the same value Long.hashCode gives; for example,
        // bookId 5 hashes to 5.
        return (int) (bookId ^ (bookId >>> 32));
    }

    @Override
    public String toString() {
        return "OnlineBook{" +
                "mBookId=" + bookId +
                ", mAuthor='" + author + '\'' +
                ", mImage='" + cover + '\'' +
                ", mFinished=" + finished +
                "} " + super.toString();
    }

    @Override
    public ReaderPageView createPainter() throws UnsupportedOperationException {
        switch (getBookType()) {
            case EPUB:
            case EPUB_DANG:
                return new EpubPainter(this);
            default:
                return super.createPainter();
        }
    }

    @Override
    public String getBookFilePath() {
        return "";
    }
}
