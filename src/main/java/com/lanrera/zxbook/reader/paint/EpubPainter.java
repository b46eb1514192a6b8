/*
 * Each call finds the page record for a start position through pageOf, then builds the engine's
 * page handle from the chapter's file path and book type. It passes the page's start and end char
 * offsets to the EPUB wrapper to draw, measure rects or hit-test. A position whose page is not in
 * the chapter's list yields false, an empty list or an empty region instead of a call into the
 * engine.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.epub.EpubChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints one page of an EPUB chapter through the EPUB engine. A page's positions carry the page index as
 * paragraph index and the chapter's char offset as char index, as the EPUB processors build them.
 */
public class EpubPainter extends AbstractReadPage<EpubChapter> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EpubPainter(Book2 book) {
        super(book);
    }

    private static BaseJniWarp.EPageIndex pageIndexOf(EpubChapter chapter) {
        // A fresh handle is built per call, filled only with file path and book type.
        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.filePath = chapter.getFilePath();
        pageIndex.bookType = chapter.getBookType();
        return pageIndex;
    }

    /** The page the position stands on; null when the chapter has no such page yet. */
    private PageInfo pageOf(EpubChapter chapter, ReadPosition position) {
        // findPageIndex may give a negative or too-large index; both map to null rather than
        // throwing.
        int index = chapter.findPageIndex(position);
        List<PageInfo> pages = chapter.getPages();
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    @Override
    protected void onStartPositionChanged(ReadPosition startPosition, EpubChapter chapter) {
    }

    @Override
    protected void onPageChanged(EpubChapter chapter, ReadPosition startPosition) {
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected boolean drawContent(Bitmap bitmap, EpubChapter chapter, ReadPosition startPosition) {
        PageInfo page = pageOf(chapter, startPosition);
        if (page == null) {
            return false;
        }
        // The canvas draws straight into the given bitmap. The layers from ReaderPaintManager go
        // first so the text lands on top of them.
        Canvas canvas = new Canvas(bitmap);
        ReaderPaintManager.getInstance().drawLayers(canvas);
        // Colour and typeface are read from the reading config on every draw, so a theme or font
        // change shows on the next page drawn.
        paint.setColor(ReadingConfig.getInstance().getTheme().getTextColor());
        paint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        DangUtils.getEpubWrap().drawPage(pageIndexOf(chapter), page.getStartPosition().charIndex,
                page.getEndPosition().charIndex, canvas, paint);
        return true;
    }

    @Override
    protected List<Rect> computeRects(EpubChapter chapter, ReadPosition start, ReadPosition end) {
        PageInfo page = pageOf(chapter, start);
        if (page == null) {
            return new ArrayList<>();
        }
        // The page bounds limit the lookup while start and end select the chars. With no page, an
        // empty list is returned rather than null.
        return DangUtils.getEpubWrap().getCharRects(pageIndexOf(chapter), page.getStartPosition().charIndex,
                page.getEndPosition().charIndex, start.charIndex, end.charIndex);
    }

    @Override
    protected boolean shouldDrawHeader(EpubChapter chapter, ReadPosition startPosition) {
        return true;
    }

    @Override
    public TextRegion getElementAt(int x, int y) {
        return findElement(x, y, false);
    }

    /**
     * The char at the point as a one-char region; an empty region when there is none.
     */
    @Override
    public TextRegion findElement(int x, int y, boolean checkCover) {
        // Every early exit returns this empty region, so callers always get a region rather than
        // null.
        TextRegion region = new TextRegion();
        EpubChapter chapter = getPageData();
        ReadPosition current = getCurrentPosition();
        if (chapter == null || current == null) {
            return region;
        }
        PageInfo page = pageOf(chapter, current);
        if (page == null) {
            return region;
        }
        int charIndex = DangUtils.getEpubWrap().getCharIndexAt(pageIndexOf(chapter),
                page.getStartPosition().charIndex, page.getEndPosition().charIndex, x, y);
        // A negative index means the point hits no char on this page.
        if (charIndex < 0) {
            return region;
        }
        ReadPosition position = new ReadPosition();
        position.chapterId = chapter.getChapterId();
        // The paragraph index is the page index, copied from the page start, so the result points
        // into the same page.
        position.paragraphIndex = page.getStartPosition().paragraphIndex;
        position.charIndex = charIndex;
        region.setStartPosition(position);
        region.setEndPosition(new ReadPosition(position));
        return region;
    }

    @Override
    public boolean isSelecting() {
        return getPageData() == null;
    }

    @Override
    public int getViewHeight() {
        return 0;
    }
}
