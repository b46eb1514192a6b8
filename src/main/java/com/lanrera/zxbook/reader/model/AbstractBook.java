/*
 * Holds a book's in-memory reading state: its ordered chapters, the reading cursor, page index,
 * first and last visible regions, and the bookmark, note and annotation lists. Navigation,
 * progress and bookmark lookups are built on top of that state. Chapter lookups go through
 * findChapter by id, then ask the Chapter for its pages through findPageIndex and getPages. So
 * pageAt, isAtBookEnd/Start, getProgress and bookmark matching only give page-level answers once
 * chapters have been paginated. Bookmarks are kept in the in-memory list and also through
 * BookmarkManager, and createPainter picks a page view from the book type.
 */
package com.lanrera.zxbook.reader.model;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.paint.EpubPainter;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.paint.TextReadPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractBook implements Book2 {
    /**
     * Order matters: list positions are what chapterAfter, chapterBefore, getProgress and the
     * index methods count with, and getChapters hands out this same list.
     */
    private List<Chapter> chapters = new ArrayList<>();
    private String name;
    private BookType bookType;
    private boolean inBookShelf;
    private long openTime;
    //当前阅读的章节与偏移量
    private ReadingRecord cursor;
    //当前阅读位置在第几页
    private int pageIndex = 0;
    private int sourceType;
    private TextRegion firstRegion;
    private TextRegion lastRegion;
    //书签
    private List<BookmarkRecord> bookmarks = new ArrayList<>();
    // note & annotation
    private List<BookNoteModel> notes = new ArrayList<>();
    /**
     * Returned by getAnnotations but never consulted by hasNote, which searches notes only.
     */
    private List<BookNoteModel> annotations = new ArrayList<>();

    @Override
    public final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public final BookType getBookType() {
        return bookType;
    }

    public final void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The book's type as its detail gives it (BookDetailChargeBean.bookType; 0 for local books). */
    @Override
    public int getSourceType() {
        return sourceType;
    }

    /**
     * This int overload sets sourceType, the value getSourceType returns, and leaves bookType
     * untouched.
     */
    public void setBookType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public final void setCursor(ReadingRecord cursor) {
        this.cursor = cursor;
    }

    @Override
    public List<BookmarkRecord> getBookmarks() {
        return bookmarks;
    }

    @Override
    public final ReadingRecord getCursor() {
        return cursor;
    }

    @Override
    public final ReadPosition getReadPosition() {
        // Copies the cursor's chapter id and three offsets into a fresh ReadPosition, so callers
        // can change the result without moving the cursor; the cursor is dereferenced, so
        // setCursor must have been called first.
        ReadingRecord cursor = getCursor();
        ReadPosition position = new ReadPosition();
        position.paragraphIndex = cursor.paragraphIndex;
        position.elementIndex = cursor.elementIndex;
        position.charIndex = cursor.charIndex;
        position.chapterId = cursor.chapterId;
        return position;
    }

    @Override
    public final PageInfo pageAt(ReadPosition position) {
        if (position == null) {
            return null;
        }
        Chapter chapter = findChapter(position.chapterId);
        if (chapter == null) {
            return null;
        }
        // findPageIndex gives -1 for a chapter with no pages, which the range check below turns
        // into null.
        int index = chapter.findPageIndex(position);
        List<PageInfo> pages = chapter.getPages();
        int size = pages.size();
        if (index < 0 || index >= size) {
            return null;
        }
        return pages.get(index);
    }

    @Override
    public final void setInBookShelf(boolean inBookShelf) {
        this.inBookShelf = inBookShelf;
    }

    @Override
    public final boolean isInBookShelf() {
        return inBookShelf;
    }

    @Override
    public long getOpenTime() {
        return openTime;
    }

    @Override
    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    @Override
    public final List<Chapter> getChapters() {
        return chapters;
    }


    @Override
    public final int indexOfChapter(long chapterId) {
        // Compares getChapterId directly, while findChapter asks matchesChapterId, which a chapter
        // may override; -1 when no chapter has the id.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterId() == chapterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Chapter findChapter(long chapterId) {
        for (Chapter chapter : chapters) {
            if (chapter.matchesChapterId(chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    @Override
    public final Chapter currentChapter() {
        if (cursor == null) {
            return null;
        }
        // Same search as findChapter(cursor.chapterId); null when no cursor has been set or no
        // chapter matches.
        for (Chapter chapter : chapters) {
            if (chapter.matchesChapterId(cursor.chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    @Override
    public final Chapter chapterAfter(Chapter chapter) {
        // indexOf gives -1 for a null or unknown chapter, so nextIndex becomes 0 and the first
        // chapter comes back; for the last chapter nextIndex equals size and null is returned.
        int nextIndex = chapters.indexOf(chapter) + 1;
        if (nextIndex >= chapters.size()) {
            return null;
        }
        return chapters.get(nextIndex);
    }

    @Override
    public final Chapter nextChapter() {
        return chapterAfter(currentChapter());
    }

    @Override
    public final Chapter chapterBefore(Chapter chapter) {
        // An unknown or null chapter gives -2 and the first chapter gives -1, and both return
        // null.
        int previousIndex = chapters.indexOf(chapter) - 1;
        if (previousIndex < 0) {
            return null;
        }
        return chapters.get(previousIndex);
    }

    @Override
    public final Chapter previousChapter() {
        return chapterBefore(currentChapter());
    }


    @Override
    public final boolean isAtBookEnd(ReadPosition position) {
        if (position == null) {
            return false;
        }
        Chapter chapter = findChapter(position.chapterId);
        // Chapter.isOnLastPage also answers true when the chapter has no pages, so an unpaginated
        // last chapter counts as the book end.
        return chapter != null && !isNotLastChapter(chapter) && chapter.isOnLastPage(position);
    }

    private boolean isNotFirstChapter(Chapter chapter) {
        return chapters.indexOf(chapter) > 0;
    }

    @Override
    public final boolean isAtBookStart(ReadPosition position) {
        if (position == null) {
            return false;
        }
        Chapter chapter = findChapter(position.chapterId);
        // As with the end check, an unpaginated first chapter counts as the book start.
        return chapter != null && !isNotFirstChapter(chapter) && chapter.isOnFirstPage(position);
    }

    private boolean isNotLastChapter(Chapter chapter) {
        return chapters.indexOf(chapter) < chapters.size() - 1;
    }

    @Override
    public String getProgress(ReadPosition startPosition) {
        Logger.d("AbstractBook", "getProgress: startPosition = " + startPosition);
        if (startPosition == null) {
            Logger.e("AbstractBook", "getProgress: startPosition == null");
            return "";
        }
        Chapter chapter = findChapter(startPosition.chapterId);
        if (chapter == null) {
            Logger.e("AbstractBook", "getProgress: chapter == null");
            return "";
        }
        // The chapter has no pages when -1 comes back; it is then read as the first page.
        int pageIndex = chapter.findPageIndex(startPosition);
        if (pageIndex == -1) {
            pageIndex = 0;
        }

        int size = chapters.size();
        // Each counted chapter gets an equal share of 100 and skipped chapters are left out of the
        // divisor: 10 chapters with none skipped are worth 10 each. A single-chapter book gets 0
        // here and is measured by pages alone below.
        int skippedChapterCount = getSkippedChapterCount();
        float chapterPercentPerChapter;
        if (size == 1) {
            chapterPercentPerChapter = 0;
        } else {
            chapterPercentPerChapter = 100F / (size - skippedChapterCount);
        }
        int chapterIndex = chapters.indexOf(chapter);
        List<PageInfo> pages = chapter.getPages();
        int pageCount = pages.size();

        float pagePercentForChapter = 0;
        if (pageCount != 0) {
            // Pages split their chapter's share evenly: page 5 of 20 in chapter index 3 of 10
            // gives 5 * 10 / 20 = 2.5, plus 3 * 10 = 30 below, so 32.50%; with one chapter, page 3
            // of 8 gives 3 * 100 / 8 = 37.5.
            pagePercentForChapter = pageIndex * (size == 1 ? 100F / pageCount : chapterPercentPerChapter / pageCount);
        }
        // Chapters up to the skipped count add no chapter share, since max clamps their offset at
        // zero.
        float percent = pagePercentForChapter + Math.max(0, chapterIndex - skippedChapterCount) * chapterPercentPerChapter;
        //最后一章的最后一页显示为100%
        if (chapterIndex == size - 1 && pageIndex == pageCount - 1) {
            percent = 100;
        }
        percent = Math.min(percent, 100);
        // Locale.CHINA fixes '.' as the decimal separator whatever the device locale; the result
        // has two decimals and a trailing '%', e.g. "32.50%".
        return String.format(Locale.CHINA, "%.2f", percent) + "%";
    }

    /**
     * Hook for subclasses that leave chapters out of progress; 0 here, so every chapter counts.
     */
    protected int getSkippedChapterCount() {
        return 0;
    }


    @Override
    public int getLastChapterIndex() {
        // -1 for a book with no chapters.
        List<Chapter> chapters = getChapters();
        return chapters.size() - 1;
    }

    @Override
    public int chapterIndexOf(ReadPosition position) {
        // Gives 0 rather than -1 when the id is unknown, so callers land on the first chapter; the
        // position is dereferenced, so null is not accepted.
        Chapter chapter = findChapter(position.chapterId);
        if (chapter == null) {
            return 0;
        }
        List<Chapter> chapters = getChapters();
        return chapters.indexOf(chapter);
    }

    @Override
    public ReadPosition getChapterStartPosition(int chapterIndex) {
        return getChapters().get(chapterIndex).getStartPosition();
    }

    @Override
    public Chapter getChapter(int index) {
        // Out-of-range indexes return null here, unlike
        // getChapterStartPosition which indexes the list directly.
        if (index < 0 || index >= getChapters().size()) {
            return null;
        }
        return getChapters().get(index);
    }

    @Override
    public final int getAverageCharsPerPage() {
        // Counts loaded chapters only: the sum of their getLayoutVersion values is divided by
        // their total page count, using integer division.
        int totalChars = 0;
        int totalPages = 0;
        for (Chapter chapter : getChapters()) {
            if (chapter.isLoaded()) {
                totalChars += chapter.getLayoutVersion();
                totalPages += chapter.getPages().size();
            }
        }
        // Falls back to a fixed 250 when no loaded chapter has pages or the sum is zero, which
        // also keeps the division from dividing by zero.
        if (totalPages == 0 || totalChars == 0) {
            return 250;
        }
        return totalChars / totalPages;
    }


    @Override
    public ReaderPageView createPainter() throws UnsupportedOperationException {
        BookType type = getBookType();
        // A null book type makes the enum switch throw NullPointerException; any type not listed
        // falls through to UnsupportedOperationException.
        switch (type) {
            case TXT:
            case RTF:
            case MOBI:
            case PRC:
            case FB2:
            case AZW:
            case AZW3:
                return new TextReadPage(this);
            case EPUB:
            case EPUB_DANG:
                return new EpubPainter(this);
        }
        throw new UnsupportedOperationException("unsupported book type: " + bookType);
    }

    @Override
    public final TextRegion getFirstRegion() {
        return firstRegion;
    }

    @Override
    public final void setFirstRegion(TextRegion firstRegion) {
        this.firstRegion = firstRegion;
    }

    @Override
    public final void setLastRegion(TextRegion lastRegion) {
        this.lastRegion = lastRegion;
    }

    @Override
    public final TextRegion getLastRegion() {
        return lastRegion;
    }


    @Override
    public String toString() {
        // Prints the chapter count, not the chapters themselves.
        return "AbstractBook{" +
                "mChapters=" + chapters.size() +
                ", mName='" + name + '\'' +
                ", mBookType=" + bookType +
                ", mInBookShelf=" + inBookShelf +
                ", mOpenTime=" + openTime +
                '}';
    }

    @Override
    public void addBookmark(long uid, String chapterName, String bookmarkText, ReadPosition position) {
        // Each call appends a new record without looking for one already at that position, then
        // persists it through BookmarkManager along with the progress string for that position; a
        // null chapter name or text is stored as "".
        BookmarkRecord bookmarkRecord = new BookmarkRecord();
        bookmarkRecord.uid = uid;
        bookmarkRecord.bookId = getBookId();
        bookmarkRecord.path = getBookFilePath();
        bookmarkRecord.chapterId = position.chapterId;
        bookmarkRecord.paragraphIndex = position.paragraphIndex;
        bookmarkRecord.elementIndex = position.elementIndex;
        bookmarkRecord.charIndex = position.charIndex;
        bookmarkRecord.bookmarkText = bookmarkText == null ? "" : bookmarkText;
        bookmarkRecord.chapterName = chapterName == null ? "" : chapterName;
        bookmarks.add(bookmarkRecord);
        BookmarkManager.getInstance().saveBookmark(uid, this, position, bookmarkRecord.chapterName,
                bookmarkRecord.bookmarkText, getProgress(position));
    }

    @Override
    public void removeBookmark(long uid, ReadPosition position) {
        // Removes only the first record findBookmark matches; the stored bookmark is deleted by
        // the passed position, not by the matched record's own coordinates.
        BookmarkRecord bookmarkRecord = findBookmark(position);
        if (bookmarkRecord != null) {
            bookmarks.remove(bookmarkRecord);
            BookmarkManager.getInstance().deleteBookmark(uid, getBookId(), getBookFilePath(), position);
        }
    }


    private BookmarkRecord findBookmark(ReadPosition position) {
        // A position that maps to no page, as in an unpaginated or unknown chapter, matches no
        // bookmark.
        PageInfo pageInfo = pageAt(position);
        if (pageInfo == null) {
            return null;
        }
        Chapter chapter = findChapter(position.chapterId);
        if (chapter == null) {
            return null;
        }
        List<PageInfo> pages = chapter.getPages();
        int size = pages.size();
        // Needed by the chapter-end check below, which only matches on the chapter's final page.
        boolean lastPage = pages.indexOf(pageInfo) == size - 1;
        for (BookmarkRecord bookmark : bookmarks) {
            // Rebuilds each bookmark's position so the page's containsPosition can test it; the
            // first bookmark inside the page bounds wins.
            ReadPosition bookmarkPos = new ReadPosition();
            bookmarkPos.chapterId = bookmark.chapterId;
            bookmarkPos.paragraphIndex = bookmark.paragraphIndex;
            bookmarkPos.elementIndex = bookmark.elementIndex;
            bookmarkPos.charIndex = bookmark.charIndex;
            if (pageInfo.containsPosition(bookmarkPos)) {
                return bookmark;
            }

            // 位置为章节末页标记的书签，与该章最后一页匹配
            if (bookmark.chapterId == position.chapterId && lastPage
                    && bookmark.paragraphIndex == Integer.MAX_VALUE
                    && bookmark.elementIndex == Integer.MAX_VALUE
                    && bookmark.charIndex == Integer.MAX_VALUE
                    ) {
                return bookmark;
            }
        }
        return null;
    }

    @Override
    public boolean hasBookmark(ReadPosition position) {
        return findBookmark(position) != null;
    }


    // ————————— note & annotation —————————————
    @Override
    public List<BookNoteModel> getNotes() {
        return notes;
    }

    @Override
    public List<BookNoteModel> getAnnotations() {
        return annotations;
    }

    @Override
    public boolean hasNote(TextRegion selection) {
        // True as soon as one note's contains(selection) says so; annotations are not searched.
        for (BookNoteModel noteModel : notes) {
            if (noteModel.contains(selection)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getPageCount(Chapter currentChapter) {
        // Always 1 in this class, whatever chapter is passed; subclasses may override.
        return 1;
    }
}
