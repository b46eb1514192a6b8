/*
 * Represents a book opened from a file path. For every book type other than EPUB, TXT and
 * EPUB_DANG, it numbers pages across the whole book and uses that global page index as the chapter
 * index. Chapters that have been laid out count their real pages. Other chapters get an estimate
 * derived from getAverageCharsPerPage. Progress, chapter lookup, start positions and the last
 * index are all built on countPages. Identity comes from the path alone, and saveProgress hands
 * the current cursor to SyncManager under that path.
 */
package com.lanrera.zxbook.reader.model.local;

import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.model.AbstractBook;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;

import java.util.List;
import java.util.Locale;

public class LocalBook extends AbstractBook {

    private String mPath;

    public LocalBook(String path) {
        mPath = path;
    }

    /**
     * Every local book reports id 0, so equals and hashCode rely on the path instead.
     */
    @Override
    public long getBookId() {
        return 0;
    }

    @Override
    public final String getBookFilePath() {
        return mPath;
    }

    @Override
    public final long getFileSize() {
        return getChapters().get(0).getChapterId();
    }

    @Override
    public String getProgress(ReadPosition readPosition) {
        // The page-based branch covers every type except EPUB, TXT and EPUB_DANG, which defer to
        // AbstractBook.
        if (getBookType()!=BookType.EPUB
                && getBookType() != BookType.TXT
                && getBookType() != BookType.EPUB_DANG) {
            // The divisor is the last page index, so the final page reads as 100: bookmark 4 in an
            // 11-page book gives 4 * 100 / 10 = 40, formatted as 40.00%. The min below caps the
            // value at 100.
            float percent = findBookmark(readPosition) * 100f / (pageCount() - 1);
            percent = Math.min(percent, 100);
            // Locale.CHINA fixes the decimal separator as a dot.
            return String.format(Locale.CHINA, "%.2f", percent) + "%";
        }
        return super.getProgress(readPosition);
    }

    /**
     * Counts pages of all earlier chapters plus the page within the current one; an
     * unknown page index counts as the chapter's first page.
     */
    private int findBookmark(ReadPosition readPosition) {
        List<Chapter> chapters = getChapters();
        Chapter chapter = findChapter(readPosition.chapterId);
        int pageIndex = chapter.findPageIndex(readPosition);
        if (pageIndex == -1) {
            pageIndex = 0;
        }
        int pageSize = getAverageCharsPerPage();
        int index = chapters.indexOf(chapter);
        int pageCount = 0;
        for (int i = 0; i < index; i++) {
            Chapter chapterT = chapters.get(i);
            // Laid-out pages when loaded, else the estimate: 2500 with page size
            // 1000 gives (2499 / 1000) + 1 = 3.
            pageCount += countPages(chapterT, pageSize);
        }
        pageCount += pageIndex;
        return pageCount;
    }

    private int pageCount() {
        List<Chapter> chapters = getChapters();
        int pageCount = 0;
        int pageSize = getAverageCharsPerPage();
        for (Chapter chapter : chapters) {
            pageCount += countPages(chapter, pageSize);
        }
        return pageCount;
    }

    // Loaded chapters count their laid-out pages; others are estimated from the page size.
    private int countPages(Chapter chapter, int pageSize) {
        int pageCount = 0;
        if (chapter.isLoaded()) {
            pageCount += chapter.getPages().size();
        } else {
            // This is ceiling division of getLayoutVersion() by the page size. A value of 0 gives
            // (-1 / size) + 1 = 1, because integer division truncates toward zero. A page size of
            // 0 throws ArithmeticException.
            pageCount += (chapter.getLayoutVersion() - 1) / pageSize + 1;
        }
        return pageCount;
    }

    /**
     * Here chapterIndex is a global page index. The loop finds the first chapter whose running
     * page total exceeds it; past the end the last chapter is used.
     */
    @Override
    public ReadPosition getChapterStartPosition(int chapterIndex) {
        if (getBookType()!=BookType.EPUB
                && getBookType() != BookType.TXT
                && getBookType() != BookType.EPUB_DANG) {
            List<Chapter> chapters = getChapters();
            int pageCount = 0;
            int index = 0;
            int pageSize = getAverageCharsPerPage();
            // With pages [3, 5, 2] and index 4, chapter 0 brings the total to 3, which is not
            // above 4. Chapter 1 makes 8 > 4, so index is 1, pageCount stays 3 and offset is 1.
            for (; index < chapters.size(); index++) {
                int tmp;
                if ((tmp = pageCount + countPages(chapters.get(index), pageSize)) > chapterIndex) {
                    break;
                } else {
                    pageCount = tmp;
                }
            }
            // After clamping, offset can run past the last chapter's pages; that case falls
            // through to the end position below.
            if (index == chapters.size()) {
                index = chapters.size() - 1;
            }
            int offset = chapterIndex - pageCount;
            Chapter chapter = chapters.get(index);
            ReadPosition position;
            // A chapter with no laid-out pages yields its start position whatever the offset.
            if (chapter.getPages().isEmpty()) {
                position = chapter.getStartPosition();
            } else {
                List<PageInfo> pages = chapter.getPages();
                if (offset < pages.size()) {
                    position = pages.get(offset).getStartPosition();
                } else {
                    position = chapter.getEndPosition();
                }
            }
            return position;
        }
        return super.getChapterStartPosition(chapterIndex);
    }

    @Override
    public Chapter getChapter(int chapterIndex) {
        if (getBookType()!=BookType.EPUB
                && getBookType() != BookType.TXT
                && getBookType() != BookType.EPUB_DANG) {
            List<Chapter> chapters = getChapters();
            int index = 0;
            int pageCount = 0;
            int pageSize = getAverageCharsPerPage();
            // Same search as getChapterStartPosition, but it adds before comparing. With pages [3,
            // 5, 2], index 3 sees totals 3 then 8 and picks chapter 1; index 10 or more clamps to
            // chapter 2.
            for (; index < chapters.size(); index++) {
                pageCount += countPages(chapters.get(index), pageSize);

                if (pageCount > chapterIndex) {
                    break;
                }
            }

            if (index == chapters.size()) {
                index = chapters.size() - 1;
            }

            return getChapters().get(index);
        }
        return super.getChapter(chapterIndex);
    }

    @Override
    public int getLastChapterIndex() {
        if (getBookType()!=BookType.EPUB
                && getBookType() != BookType.TXT
                && getBookType() != BookType.EPUB_DANG) {
            // Total pages minus one, so page indexes run from 0 to this value.
            return pageCount() - 1;
        }
        return super.getLastChapterIndex();
    }

    @Override
    public int chapterIndexOf(ReadPosition readPosition) {
        if (getBookType()!=BookType.EPUB
                && getBookType() != BookType.TXT
                && getBookType() != BookType.EPUB_DANG) {
            // The global page index of the position serves as its chapter index.
            return findBookmark(readPosition);
        }
        return super.chapterIndexOf(readPosition);
    }

    @Override
    public int getPageCount(Chapter chapter) {
        if (getBookType()!=BookType.EPUB
                && getBookType() != BookType.TXT
                && getBookType() != BookType.EPUB_DANG) {
            // Counts laid-out pages only, so a chapter without them gives 0 here, unlike the
            // estimate in countPages.
            return chapter.getPages().size();
        }
        return super.getPageCount(chapter);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalBook localBook = (LocalBook) o;

        // Only the path decides equality, and two null paths count as equal; hashCode follows the
        // same rule.
        return mPath != null ? mPath.equals(localBook.mPath) : localBook.mPath == null;

    }

    @Override
    public int hashCode() {
        return mPath != null ? mPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalBook{" +
                "mPath='" + mPath + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }

    public void saveProgress() {
        // Copies the cursor's chapter, paragraph, element and char indexes into a new ReadPosition
        // and stores it under the file path.
        ReadingRecord record = getCursor();
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = record.chapterId;
        readPosition.paragraphIndex = record.paragraphIndex;
        readPosition.elementIndex = record.elementIndex;
        readPosition.charIndex = record.charIndex;
        SyncManager.getInstance().saveReadPosition(getBookFilePath(), readPosition);
    }
}
