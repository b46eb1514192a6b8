/*
 * Plain data record for a note or mark on a book passage, with public fields that the note screen
 * reads and writes directly before passing the record to BookNoteManager. Each record keeps three
 * reading positions, start, end and align, each split into a chapter id and paragraph, element and
 * character indexes. intersect rebuilds the start and end into ReadPosition objects to test them
 * against a selected TextRegion. The helper predicates sort a record by whether it has note text,
 * a mark flag, or both.
 */
package com.lanrera.zxbook.reader.note;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

public class BookNoteModel {
    public static final String TABLE_BOOK_NOTE = "book_note";

    private static final String TAG = "BookNoteModel";
    /**
     * Stays 0 until the note has been stored; BookNoteActivity uses 0 to choose between insert and
     * update.
     */
    public long id;
    public long uid;
    public long bookId;
    public String bookPath;
    public String text;
    public String note;
    public String progress;
    public String chapterName;
    public boolean secret;
    public boolean delete;
    public boolean mark;
    /**
     * NoteItemHolder and DialogNoteItemHolder show modifyTime as a date and time.
     */
    public long createTime;
    public long modifyTime;


    /**
     * Start of the annotated passage; the end and align groups below use the same four
     * coordinates.
     */
    public long startChapterId;
    public int startParagraphIndex;
    public int startElementIndex;
    public int startCharIndex;

    public long endChapterId;
    public int endParagraphIndex;
    public int endElementIndex;
    public int endCharIndex;

    /**
     * Third position the reader passes in when the note is created; intersect and equalsIgnoreUid
     * do not read it.
     */
    public long alignChapterId;
    public int alignParagraphIndex;
    public int alignElementIndex;
    public int alignCharIndex;

    TextRegion mTextRegion;

    /**
     * Gives the same result as intersect.
     */
    public boolean contains(TextRegion textRegion) {
        return intersect(textRegion);
    }

    /**
     * True when the region contains this note's start or end position. A region is tested only if
     * its start chapter equals the note's start chapter and its end chapter equals the note's end
     * chapter; any other region, or one missing either position, gives false.
     */
    public boolean intersect(TextRegion textRegion) {
        ReadPosition start = textRegion.getStartPosition();
        ReadPosition end = textRegion.getEndPosition();
        if (start == null || end == null) {
            return false;
        }
        if (startChapterId != start.chapterId || endChapterId != end.chapterId) {
            Logger.w(TAG, "暂不支持跨章标记");
            return false;
        }

        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = startChapterId;
        startPosition.paragraphIndex = startParagraphIndex;
        startPosition.elementIndex = startElementIndex;
        startPosition.charIndex = startCharIndex;

        ReadPosition endPosition = new ReadPosition();
        endPosition.chapterId = endChapterId;
        endPosition.paragraphIndex = endParagraphIndex;
        endPosition.elementIndex = endElementIndex;
        endPosition.charIndex = endCharIndex;

        return textRegion.containsPosition(startPosition) || textRegion.containsPosition(endPosition);
    }

    /**
     * Matches two records that cover the same passage of the same book: book id, book path and the
     * start and end positions must agree, while id, uid, text, note, flags, times and the align
     * position are ignored.
     */
    public boolean equalsIgnoreUid(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BookNoteModel model = (BookNoteModel) o;

        if (bookId != model.bookId) {
            return false;
        }
        if (startChapterId != model.startChapterId) {
            return false;
        }
        if (endChapterId != model.endChapterId) {
            return false;
        }
        if (startParagraphIndex != model.startParagraphIndex) {
            return false;
        }
        if (startElementIndex != model.startElementIndex) {
            return false;
        }
        if (startCharIndex != model.startCharIndex) {
            return false;
        }
        if (endParagraphIndex != model.endParagraphIndex) {
            return false;
        }
        if (endElementIndex != model.endElementIndex) {
            return false;
        }
        if (endCharIndex != model.endCharIndex) {
            return false;
        }
        return bookPath != null ? bookPath.equals(model.bookPath) : model.bookPath == null;
    }

    /**
     * A record counts as a mark when its mark flag is set, whether or not it has note text.
     */
    public boolean isSign() {
        return mark;
    }

    /**
     * A mark with no note text; NoteItemHolder hides the note line for these.
     */
    public boolean isSignOnly() {
        return !isNote() && isSign();
    }

    /**
     * Any non-empty text counts, including whitespace only.
     */
    public boolean isNote() {
        return !TextUtils.isEmpty(note);
    }

    public boolean isNoteOnly() {
        return isNote() && !isSign();
    }

    @Override
    public String toString() {
        return "BookNoteModel{" +
                "id=" + id +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", bookPath='" + bookPath + '\'' +
                ", text='" + text + '\'' +
                ", note='" + note + '\'' +
                ", secret=" + secret +
                ", delete=" + delete +
                ", mark=" + mark +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", startChapterId=" + startChapterId +
                ", startParagraphIndex=" + startParagraphIndex +
                ", startElementIndex=" + startElementIndex +
                ", startCharIndex=" + startCharIndex +
                ", endChapterId=" + endChapterId +
                ", endParagraphIndex=" + endParagraphIndex +
                ", endElementIndex=" + endElementIndex +
                ", endCharIndex=" + endCharIndex +
                ", alignChapterId=" + alignChapterId +
                ", alignParagraphIndex=" + alignParagraphIndex +
                ", alignElementIndex=" + alignElementIndex +
                ", alignCharIndex=" + alignCharIndex +
                '}';
    }
}
