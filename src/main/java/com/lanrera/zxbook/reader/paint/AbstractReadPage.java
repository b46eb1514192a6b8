/*
 * Draws one reader page into a bitmap and keeps the geometry from that draw for later touch
 * hit-testing. The read position and its chapter are set through setReadPosition. drawOn then
 * layers several passes onto the bitmap: body text from the subclass, header and footer, the first
 * region's highlight, the selection with its cursors, note corner marks, the bookmark badge, and
 * note underlines. Each pass stores rectangles in fields: selectionRects, the two cursors,
 * rangeRects, and the corner-mark maps. The touch queries read only what the most recent drawOn
 * stored. Subclasses supply text layout through computeRects and drawContent, and receive the
 * reset and position callbacks.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.PerfTimer;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractReadPage<C extends Chapter> implements ReaderPageView {
    private final String tag = "AbstractReadPage";
    private ReadPosition startPosition;
    private C chapter;
    private Book2 book;
    private HeaderPainter headerPainter = new HeaderPainter();
    private FooterPainter footerPainter = new FooterPainter();
    /**
     * Rects of the highlight last drawn by updateSelection. Each call clears the list first, so
     * after drawOn it holds the last region's rects, or the first region's if there is no last
     * region.
     */
    private List<Rect> selectionRects = new ArrayList<>();
    private SelectionCursor startCursor = new SelectionCursor(false);
    private SelectionCursor endCursor = new SelectionCursor(true);

    /**
     * Full note range mapped to that note's underline rects on this page. It is rebuilt by every
     * paintUnderLine and read by getParagraphAtPoint and getRectsOf.
     */
    private Map<TextRegion, List<Rect>> rangeRects = new HashMap<>();
    /**
     * Keyed by Rect, so lookups rely on android Rect comparing by coordinates. Both corner-mark
     * maps are cleared and refilled together in paintCornerMark.
     */
    private Map<Rect, Integer> cornerMarkCounts = new HashMap<>();
    private Map<Rect, ReadPosition> cornerMarkPositions = new HashMap<>();
    /**
     * Set only from outside through setPageIndex. It is not derived from startPosition.
     */
    private int pageIndex;
    private PerfTimer perfTracker = new PerfTimer(tag, "paint");

    /**
     * The book is held for the page's lifetime; chapter lookups, notes, regions and bookmarks all
     * go through it.
     */
    public AbstractReadPage(Book2 book) {
        this.book = book;
    }

    @Override
    public final void setReadPosition(ReadPosition position) {
        Logger.d(tag, "setStartPosition: " + position);
        if (position != null) {
            // When the new position shows the same page as the current one, state is kept and only
            // the subclass is notified, so selection rects survive.
            if (isValidPosition(position)) {
                startPosition = position;
                chapter = startPosition == null ? null : (C) book.findChapter(startPosition.chapterId);
                onStartPositionChanged(position, chapter);

                return;
            }
        }

        // position无效，清空状态
        repaint();
        Logger.d(tag, "reset on set start position");

        // This runs after repaint, which has already cleared startPosition and chapter. Position
        // may be null here, which leaves the page with no chapter.
        startPosition = position;
        chapter = startPosition == null ? null : (C) book.findChapter(startPosition.chapterId);
        onStartPositionChanged(position, chapter);
    }

    // 判断给定位置是否与当前起始位置指向同一页
    private boolean isValidPosition(ReadPosition position) {
        if (this.startPosition == null) return false;
        if (this.startPosition.chapterId != position.chapterId) return false;

        // A paragraphIndex of Integer.MAX_VALUE acts as a "last page of chapter" marker. If either
        // side carries it, the other side only needs to fall on the chapter's last page to count
        // as the same page.
        Chapter chapter = book.findChapter(startPosition.chapterId);
        if (chapter == null) return false;
        if (position.paragraphIndex == Integer.MAX_VALUE) {
            return chapter.isOnLastPage(startPosition);
        } else if (startPosition.paragraphIndex == Integer.MAX_VALUE) {
            return chapter.isOnLastPage(position);
        }
        return startPosition.equals(position);
    }

    protected abstract void onStartPositionChanged(ReadPosition startPosition, C chapter);

    @Override
    public final ReadPosition getCurrentPosition() {
        return startPosition;
    }

    @Override
    public final C getPageData() {
        return chapter;
    }

    @Override
    public final void repaint() {
        // Clearing the position and chapter makes drawOn, clearSelection and isScrolling return
        // early or report false until a new position is set.
        startPosition = null;
        chapter = null;
        selectionRects.clear();
        onReset();
    }

    @Override
    public final void clearSelection() {
        if (this.startPosition == null) {
            Logger.d(tag, "paint: mStartPosition == null");
            return;
        }

        if (this.chapter == null) {
            Logger.d(tag, "paint: chapter == null");
            return;
        }

        // Replaces the last-page marker with the real start of the chapter's last page before the
        // subclass is notified, so onPageChanged always receives a concrete position.
        if (startPosition.paragraphIndex == Integer.MAX_VALUE) {
            ReadPosition position = chapter.getPageStartPosition(chapter.getPages().size() - 1);
            if (position == null) {
                Logger.d(tag, "paint: startPosition == null");
                return;
            }
            startPosition = position;
        }
        onPageChanged(chapter, startPosition);
    }

    protected abstract void onPageChanged(C chapter, ReadPosition startPosition);

    @Override
    public final void drawOn(Bitmap bitmap) {
        if (this.startPosition == null) {
            Logger.d(tag, "paint: mStartPosition == null");
            return;
        }

        if (this.chapter == null) {
            Logger.d(tag, "paint: chapter == null");
            return;
        }

        // The last-page marker is resolved to a concrete page start before any pass runs, because
        // findPageIndex, pageAt and hasBookmark all receive startPosition.
        if (startPosition.isChapterLastPage()) {
            ReadPosition position = chapter.getPageStartPosition(chapter.getPages().size() - 1);
            if (position == null) {
                Logger.d(tag, "paint: startPosition == null");
                return;
            }
            startPosition = position;
        }

        long start = SystemClock.elapsedRealtime();
        perfTracker.start();
        // The error is reported with book and chapter details and then rethrown, so a failing
        // layout still propagates to the caller.
        try {
            drawContent(bitmap, chapter, startPosition);
        } catch (Exception e) {
            reportDrawError(e);
            throw e;
        }
        perfTracker.mark("content");
        Canvas canvas = new Canvas(bitmap);
        if (shouldDrawHeader(chapter, startPosition)) {
            // The first page of a chapter shows the book name; later pages show the chapter name.
            String header = chapter.isOnFirstPage(startPosition) ? book.getName() : chapter.getChapterName();
            headerPainter.draw(canvas, header);
            if (ReadingConfig.getInstance().getReadingProgress() == ReadingProgress.CHAPTER_PAGE){
                // findPageIndex is zero-based, so the first page is shown as 1 of N.
                int currentPageIndex = chapter.findPageIndex(startPosition) + 1;
                int totalPage = chapter.getPages().size();
                footerPainter.draw(canvas, currentPageIndex, totalPage, !book.isInBookShelf(), "");
            } else {
                String currentProgress = book.getProgress(startPosition);
                footerPainter.draw(canvas, 0, 0, !book.isInBookShelf(), currentProgress);
            }
        }
        perfTracker.mark("footer & header");
        // The first region's highlight is drawn before the selection, but updateSelection clears
        // selectionRects on each call, so cursors are placed only from the last region's rects.
        TextRegion firstRange = book.getFirstRegion();
        if (firstRange != null) {
            updateSelection(bitmap, firstRange);
        }
        perfTracker.mark("highLight");
        TextRegion selectRegion = book.getLastRegion();
        // Cursors are emptied on every draw so that getCursorAt misses once the selection ends
        // leave this page.
        startCursor.setEmpty();
        endCursor.setEmpty();
        if (selectRegion != null) {
            updateSelection(bitmap, selectRegion);
            paintCursors(canvas, selectRegion);
        }
        perfTracker.mark("selection");
        paintCornerMark(canvas);
        perfTracker.mark("note");
        // The bookmark badge is skipped while bookmarks sync, in auto-read mode, or with the
        // up-down page animation.
        if (book != null && book.hasBookmark(startPosition) && !BookmarkManager.getInstance().isSyncing() && !ReadingConfig.getInstance().isAutoRead() && !ReadingConfig.getInstance().isUpDownAnimation()) {
            paintBookmark(bitmap);
        }
        perfTracker.mark("bookmark");
        paintUnderLine(bitmap);
        perfTracker.mark("underLine");
        perfTracker.stop();
        long cost = SystemClock.elapsedRealtime() - start;
        // A draw that takes more than one second in elapsed real time triggers a memory log.
        if (cost > 1000) {
            MemoryUtil.logMemory("draw_slow", true);
        }
    }

    // 上报绘制异常
    private void reportDrawError(Exception e) {
        // Zero and empty-string defaults let the report go out even when book or chapter is null.
        long bookId = 0, chapterId = 0;
        String filePath = "", name = "", chapterName = "";
        if (book != null) {
            bookId = book.getBookId();
            filePath = book.getBookFilePath();
            name = book.getName();
        }
        if (chapter != null) {
            chapterId = chapter.getChapterId();
            chapterName = chapter.getChapterName();
        }
        StatsUtils.trackPaintError(bookId, filePath, name, chapterId, chapterName, e);
    }

    //重新计算划线的区域并绘制划线
    private void paintUnderLine(Bitmap bitmap) {
        // Underlines are built only for notes that start in this chapter and overlap the page's
        // start-to-end range, after both ranges are normalized by the chapter.
        List<PageInfo> pageInfoList = chapter.getPages();
        if (pageInfoList.isEmpty()) {
            Logger.d(tag, "paintUnderLine: pageInfoList is empty");
            return;
        }
        int pageIndex = chapter.findPageIndex(startPosition);
        if (pageIndex < 0 || pageIndex >= pageInfoList.size()) {
            Logger.d(tag, "paintUnderLine: pageIndex error!");
            return;
        }
        PageInfo pageData = pageInfoList.get(pageIndex);
        ReadPosition readPosition = pageData.getStartPosition();
        ReadPosition endPosition = pageData.getEndPosition();
        List<BookNoteModel> allNotes = book.getNotes();
        rangeRects.clear();
        readPosition = chapter.normalizePosition(readPosition);
        endPosition = chapter.normalizePosition(endPosition);
        for (BookNoteModel note : allNotes) {
            if (note.startChapterId != chapter.getChapterId()) {
                continue;
            }
            ReadPosition startPositon = new ReadPosition();
            startPositon.chapterId = note.startChapterId;
            startPositon.paragraphIndex = note.startParagraphIndex;
            startPositon.elementIndex = note.startElementIndex;
            startPositon.charIndex = note.startCharIndex;
            startPositon = chapter.normalizePosition(startPositon);
            ReadPosition endPositon = new ReadPosition();
            endPositon.chapterId = note.endChapterId;
            endPositon.paragraphIndex = note.endParagraphIndex;
            endPositon.elementIndex = note.endElementIndex;
            endPositon.charIndex = note.endCharIndex;
            endPositon = chapter.normalizePosition(endPositon);
            // A note is skipped if it starts after the page end or ends before the page start.
            if (startPositon.compareTo(endPosition) > 0 || endPositon.compareTo(readPosition) < 0) {
                continue;
            }
            // The drawn span is clamped to the page: the later of the two starts and the earlier
            // of the two ends. The map key keeps the note's full, unclamped range.
            ReadPosition realSP = (startPositon.compareTo(readPosition) > 0) ? startPositon : readPosition;
            ReadPosition realEP = (endPositon.compareTo(endPosition) < 0) ? endPositon : endPosition;
            List<Rect> noteRects = computeRects(chapter, realSP, realEP);
            TextRegion range = new TextRegion();
            range.setStartPosition(startPositon);
            range.setEndPosition(endPositon);
            //将划线位置按行间距上移
            float offset = ReadingConfig.getInstance().getLineSpacing() * ReadingConfig.getInstance().getDensity();
            for (Rect rect : noteRects) {
                rect.top = (int) (rect.top - offset);
            }
            rangeRects.put(range, noteRects);
        }
        Collection<List<Rect>> rectSet = rangeRects.values();
        // The set drops rects with equal coordinates, so overlapping notes on the same line are
        // drawn once.
        HashSet<Rect> highlightRects = new HashSet<>();
        for (List<Rect> rects : rectSet) {
            highlightRects.addAll(rects);
        }
        ReaderPaintManager.getInstance().drawUnderlines(highlightRects, bitmap);
    }

    private void paintCornerMark(Canvas canvas) {
        int pageIndex = chapter.findPageIndex(startPosition);
        List<PageInfo> pages = chapter.getPages();
        if (pages.isEmpty() || pageIndex == -1) {
            Logger.d(tag, "paintCornerMark: unknown page!");
            return;
        }
        PageInfo pageInfo = pages.get(pageIndex);
        // Counts anchors per normalized position key. A paragraph whose normalized end matches a
        // key gets one mark showing that count.
        List<ReadPosition> anchors = chapter.getPageAnchors();
        Map<String, Integer> nearByNoteCounts = new HashMap<>();
        for (ReadPosition anchor : anchors) {
            anchor = chapter.normalizePosition(anchor);
            String key = positionKey(anchor);
            Integer count = nearByNoteCounts.get(key);
            if (count == null) {
                count = 1;
            } else {
                count++;
            }
            nearByNoteCounts.put(key, count);
        }
        cornerMarkCounts.clear();
        cornerMarkPositions.clear();
        List<ParagraphInfo> paragraphs = pageInfo.getParagraphs();
        ReadingConfig config = ReadingConfig.getInstance();
        float ratio = 1;
        int fontSizeIndex = config.getFontSizeIndex();
        // Marks shrink by 0.11 per font-size step below index 3. For example, index 1 gives ratio
        // 0.78, and at density 3 markSize = (int)(24*3*0.78 + .5) = 56 px. Index 3 and above keep
        // ratio 1.
        if (fontSizeIndex < 3) {
            ratio = ratio - (3 - fontSizeIndex) * 0.11f;
        }
        int markSize = (int) (24 * config.getDensity() * ratio + .5f);
        for (ParagraphInfo paragraph : paragraphs) {
            ReadPosition endPosition = paragraph.getEndPosition();
            ReadPosition actualEndPosition = chapter.normalizePosition(endPosition);
            String key = positionKey(actualEndPosition);
            if (!nearByNoteCounts.containsKey(key)) {
                continue;
            }
            Integer count = nearByNoteCounts.get(key);
            // This uses the paragraph's raw end position for layout, while matching above used the
            // normalized one.
            List<Rect> rects = computeRects(chapter, paragraph.getStartPosition(), endPosition);
            if (rects.size() == 0) {
                continue;
            }
            Rect cornerRect = rects.get(rects.size() - 1);
            // The last line's rect object is reused as the mark: a markSize square placed just
            // right of the line's end, with its bottom on the line's bottom.
            cornerRect.set(cornerRect.right, cornerRect.bottom - markSize, cornerRect.right + markSize, cornerRect.bottom);
            cornerMarkCounts.put(cornerRect, count);
            cornerMarkPositions.put(cornerRect, actualEndPosition);
        }
        ReaderPaintManager.getInstance().drawMarkers(cornerMarkCounts, canvas, ratio);
    }

    private String positionKey(ReadPosition actualEndPosition) {
        // The key is built from the normalized position, so positions that normalize to the same
        // place share one key.
        ReadPosition p = chapter.normalizePosition(actualEndPosition);
        StringBuilder sb = new StringBuilder();
        sb.append(p.chapterId).append("_")
                .append(p.paragraphIndex).append("_")
                .append(p.elementIndex).append("_")
                .append(p.charIndex);
        return sb.toString();
    }

    protected abstract List<Rect> computeRects(C chapter, ReadPosition readPosition, ReadPosition endPosition);

    private void paintCursors(Canvas canvas, TextRegion highlightRange) {
        // Cursors are anchored to selectionRects, so nothing is drawn when the selection has no
        // rects on this page.
        if (selectionRects.isEmpty()) {
            return;
        }
        //选中文字的PositionRange
        ReadPosition rangeStart = highlightRange.getStartPosition();
        ReadPosition rangeEnd = highlightRange.getEndPosition();
        //当前页面的PositionRange
        PageInfo currentPage = book.pageAt(startPosition);
        if (currentPage == null) {
            return;
        }
        ReadPosition pageStart = currentPage.getStartPosition();
        ReadPosition pageEnd = currentPage.getEndPosition();
        if (pageStart == null || pageEnd == null) {
            return;
        }
        //当前页面是否含有选择的文字起始位置，是则绘制起始游标
        if (currentPage.containsPosition(rangeStart)) {
            paintLeftCursor(canvas);
        }
        //当前页面是否含有选择的文字结束位置，是则绘制结束游标
        if (currentPage.containsPosition(rangeEnd)) {
            paintRightCursor(canvas);
        }
    }

    private void paintLeftCursor(Canvas canvas) {
        Rect firstRect = selectionRects.get(0);
        Drawable cursor = ResourceUtil.getDrawable(R.drawable.zx_ic_cursor_left);
        int cursorWidth = cursor.getIntrinsicWidth();
        int cursorHeight = cursor.getIntrinsicHeight();
        canvas.save();
        // The left cursor is centred on the first rect's left edge and bottom-aligned with that
        // line. For example, left 100 and width 40 give drawLeft 80.
        int drawLeft = firstRect.left - cursorWidth / 2;
        int drawTop = firstRect.bottom - cursorHeight;
        int drawRight = drawLeft + cursorWidth;
        int drawBottom = drawTop + cursorHeight;
        cursor.setBounds(drawLeft, drawTop, drawRight, drawBottom);
        cursor.draw(canvas);
        canvas.restore();
        // The bounds are stored so getCursorAt can hit-test this cursor after the draw.
        startCursor.set(drawLeft, drawTop, drawRight, drawBottom);
    }

    private void paintRightCursor(Canvas canvas) {
        Rect lastRect = selectionRects.get(selectionRects.size() - 1);
        Drawable cursor = ResourceUtil.getDrawable(R.drawable.zx_ic_cursor_right);
        int cursorWidth = cursor.getIntrinsicWidth();
        int cursorHeight = cursor.getIntrinsicHeight();
        // The right cursor is centred on the last rect's right edge with its top on the line's
        // top, so it hangs downward from the line.
        int drawLeft = lastRect.right - cursorWidth / 2;
        int drawTop = lastRect.top;
        int drawRight = drawLeft + cursorWidth;
        int drawBottom = drawTop + cursorHeight;
        canvas.save();
        cursor.setBounds(drawLeft, drawTop, drawRight, drawBottom);
        cursor.draw(canvas);
        canvas.restore();
        endCursor.set(drawLeft, drawTop, drawRight, drawBottom);
    }

    protected abstract boolean drawContent(Bitmap bitmap, C chapter, ReadPosition startPosition);

    private void paintBookmark(Bitmap bm) {
        Rect rect = new Rect();
        rect.top = 0;
        // The badge spans from 40-unit to 8-unit dimension offsets measured from the bitmap's
        // right edge, and from the top down to the 32-unit dimension.
        rect.left = (int) (bm.getWidth() - ResourceUtil.getDimension2(R.dimen.zx_distance_40));
        rect.right = (int) (bm.getWidth() - ResourceUtil.getDimension2(R.dimen.zx_distance_8));
        rect.bottom = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_32);
        ReaderPaintManager.getInstance().drawCoverBackground(rect, bm);
    }

    /**
     * 刷新选中文字，当chapter中存在对应选中文字的时候才刷新
     */
    private void updateSelection(Bitmap bitmap, TextRegion selectRegion) {
        // The list is cleared before any early return, so a region that misses this page leaves no
        // stale rects.
        selectionRects.clear();
        ReadPosition origStart = selectRegion.getStartPosition();
        ReadPosition origEnd = selectRegion.getEndPosition();
        if (origStart == null || origEnd == null) {
            return;
        }
        int rangeChapterIndex1 = book.indexOfChapter(origStart.chapterId);
        int rangeChapterIndex2 = book.indexOfChapter(origEnd.chapterId);
        ReadPosition startPosition;
        ReadPosition endPosition;
        // Endpoints are ordered first by chapter index, then by position within one chapter, so a
        // selection dragged backwards is handled like a forward one.
        if (rangeChapterIndex1 > rangeChapterIndex2 ||
                (rangeChapterIndex1 == rangeChapterIndex2 && origStart.compareTo(origEnd) > 0)) {
            startPosition = origEnd;
            endPosition = origStart;
            int tmpIndex = rangeChapterIndex1;
            rangeChapterIndex1 = rangeChapterIndex2;
            rangeChapterIndex2 = tmpIndex;
        } else {
            startPosition = origStart;
            endPosition = origEnd;
        }
        //判断当前章节是否在选中范围内
        int currentChapterIndex = book.indexOfChapter(chapter.getChapterId());
        // The page is skipped only when its chapter lies entirely before or entirely after the
        // selected chapters.
        if (currentChapterIndex < rangeChapterIndex1 && currentChapterIndex < rangeChapterIndex2 ||
                currentChapterIndex > rangeChapterIndex1 && currentChapterIndex > rangeChapterIndex2) {
            return;
        }
        int pageIndex = chapter.findPageIndex(this.startPosition);
        if (pageIndex == -1) {
            return;
        }
        PageInfo pageInfo = chapter.getPages().get(pageIndex);
        ReadPosition startP = pageInfo.getStartPosition();
        ReadPosition endP = pageInfo.getEndPosition();
        if (startP == null || endP == null) {
            return;
        }
        // Clamping happens only in the boundary chapters. For example, with a selection from
        // chapter 2 to chapter 4, every page of chapter 3 is fully highlighted.
        if (rangeChapterIndex1 == currentChapterIndex && startPosition.compareTo(startP) > 0) {
            startP = startPosition;
        }
        if (rangeChapterIndex2 == currentChapterIndex && endPosition.compareTo(endP) < 0) {
            endP = endPosition;
        }
        List<Rect> rects = computeRects(chapter, startP, endP);
        selectionRects.addAll(rects);
        ReaderPaintManager.getInstance().drawHighlightRects(selectionRects, bitmap);
    }

    @Override
    public List<Rect> getHighlightRects() {
        return selectionRects;
    }

    @Override
    public SelectionCursor getStartCursor() {
        return startCursor;
    }

    @Override
    public SelectionCursor getEndCursor() {
        return endCursor;
    }

    @Override
    public final SelectionCursor getCursorAt(float x, float y) {
        // The start cursor is checked first, so where the two overlap it wins.
        if (startCursor.contains(x, y)) {
            return startCursor;
        } else if (endCursor.contains(x, y)) {
            return endCursor;
        }
        return null;
    }

    @Override
    public TextRegion getParagraphAtPoint(float x, float y) {
        // Hit-tests the underline rects from the last paintUnderLine; the point is truncated to
        // int. With overlapping notes, the one returned depends on HashMap iteration order.
        for (Map.Entry<TextRegion, List<Rect>> entry : rangeRects.entrySet()) {
            TextRegion key = entry.getKey();
            List<Rect> value = entry.getValue();
            for (Rect rect : value) {
                if (rect.contains((int) x, (int) y)) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public List<Rect> getRectsOf(TextRegion region) {
        // Unknown regions get a fresh empty list; known ones return the stored list itself.
        List<Rect> rects = rangeRects.get(region);
        if (rects == null) {
            return new ArrayList<>();
        }
        return rects;
    }

    @Override
    public int getCurrentPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected abstract void onReset();

    @Override
    public ReadPosition getPositionAt(int x, int y) {
        // Hit-tests the corner marks and returns the normalized paragraph end stored for the mark
        // that was hit.
        Set<Rect> rectSet = cornerMarkPositions.keySet();
        for (Rect rect : rectSet) {
            if (rect.contains(x, y)) {
                return cornerMarkPositions.get(rect);
            }
        }
        return null;
    }

    protected abstract boolean shouldDrawHeader(C chapter, ReadPosition startPosition);

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isScrolling() {
        // Reports true for the last-page marker, or when the start equals the start of the
        // chapter's last page.
        if (startPosition == null) {
            return false;
        } else if (startPosition.paragraphIndex == Integer.MAX_VALUE) {
            return true;
        }
        if (chapter == null) {
            return false;
        }
        ReadPosition lastParitionStartPosition = chapter.getPageStartPosition(chapter.getPages().size() - 1);
        return startPosition.equals(lastParitionStartPosition);
    }

}
