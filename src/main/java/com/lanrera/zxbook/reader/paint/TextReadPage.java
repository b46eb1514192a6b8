/*
 * Lays out and paints one page of a chapter's TextContent using a single reused ZLTextPage. The
 * content's paragraph cursor is taken when the start position changes. Before each draw, the
 * page's start cursor is moved to the page's start position. On the last page the end cursor is
 * also moved to that page's stored end position. drawContent paints the background layers and then
 * the text into a bitmap, while onPageChanged repeats the same positioning only to draw the
 * overlay. The element areas that mPage collects while painting feed computeRects for highlight
 * rectangles and the hit tests that turn a touched region into start and end ReadPositions.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.textmodel.CoverBook;
import com.lanrera.zxbook.reader.model.textmodel.TextContent;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;
import org.geometerplus.zlibrary.text.view.ZLTextElementArea;
import org.geometerplus.zlibrary.text.view.ZLTextImageRegionSoul;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextTitleElement;

public class TextReadPage extends AbstractReadPage<TextContent> {
    private static final String TAG = "TextReadPage";
    /**
     * Reused for every page and reset before each layout.
     */
    private ZLTextPage mPage;
    /**
     * Stays null until content with a cursor arrives; drawing and overlay updates return early
     * while it is null.
     */
    private ZLTextParagraphCursor mCursor;

    public TextReadPage(Book2 book) {
        super(book);
        mPage = new ZLTextPage();
    }

    @Override
    protected void onStartPositionChanged(ReadPosition position, TextContent contentData) {
        mCursor = contentData == null ? null : contentData.getCursor();
    }

    @Override
    protected void onReset() {
        mCursor = null;
        mPage.reset();
    }

    @Override
    protected List<Rect> computeRects(TextContent contentData, ReadPosition start, ReadPosition end) {
        List<Rect> rectList = new ArrayList<>();
        List<ZLTextElementArea> areaList = mPage.TextElementMap.areas();
        // Line spacing converted to pixels and truncated, for example 4 at density 3 gives 12; it
        // moves the top of each plain-text rectangle down.
        int spaceHeight = (int) (ReadingConfig.getInstance().getLineSpacing() * ReadingConfig.getInstance().getDensity());
        for (ZLTextElementArea area : areaList) {
            // Keeps areas between start and end inclusive.
            if (area.compareTo(start) >= 0 && area.compareTo(end) <= 0) {
                // Cover and title elements draw themselves and keep their own rectangles, which
                // are used as they are.
                if (area.Element instanceof ZLTextCoverElement) {
                    rectList.addAll(((ZLTextCoverElement) area.Element).getRectList());
                } else if (area.Element instanceof ZLTextTitleElement) {
                    rectList.addAll(((ZLTextTitleElement) area.Element).getRectList());
                } else {
                    Rect rect = new Rect();
                    rect.left = area.XStart;
                    rect.top = area.YStart + spaceHeight;
                    rect.right = area.XEnd;
                    rect.bottom = area.YEnd;
                    rectList.add(rect);
                }
            }
        }
        return rectList;
    }

    @Override
    protected void onPageChanged(TextContent contentData, ReadPosition startPosition) {
        if (mCursor == null) {
            Logger.d(TAG, "paint: mCursor == null");
            return;
        }

        mPage.reset();
        // Both cursors are placed on the shared paragraph cursor before being moved.
        mPage.StartCursor.setCursor(mCursor);
        mPage.EndCursor.setCursor(mCursor);

        int pageIndex = contentData.findPageIndex(startPosition);
        int lastPageIndex = contentData.getPages().size() - 1;

        mPage.StartCursor.moveToParagraph(startPosition.paragraphIndex);
        mPage.StartCursor.moveTo(startPosition.elementIndex, startPosition.charIndex);
        mPage.PaintState = 2;

        // If there are no pages, lastPageIndex is -1, so the >= 0 check stops a -1 page index from
        // counting as the last page.
        if (pageIndex == lastPageIndex && pageIndex >= 0) {
            ReadPosition endPosition = contentData.getPages().get(lastPageIndex).getEndPosition();

            mPage.EndCursor.moveToParagraph(endPosition.paragraphIndex);
            mPage.EndCursor.moveTo(endPosition.elementIndex, endPosition.charIndex);
            // Only the last page gets an explicit end position and PaintState 6; other pages keep
            // PaintState 2 and the end cursor where setCursor left it.
            mPage.PaintState = 6;
        }
        // Draws only the overlay, not the page text.
        ReaderPaintManager.getInstance().drawPageOverlay(mPage);
    }

    @Override
    protected boolean drawContent(Bitmap bitmap, TextContent contentData, ReadPosition startPosition) {
        if (mCursor == null) {
            Logger.d(TAG, "paint: mCursor == null");
            return false;
        }

        Canvas canvas = new Canvas(bitmap);
        // Layers are painted first so the text lands on top of them.
        ReaderPaintManager.getInstance().drawLayers(canvas);

        mPage.reset();
        mPage.StartCursor.setCursor(mCursor);
        mPage.EndCursor.setCursor(mCursor);

        int pageIndex = contentData.findPageIndex(startPosition);

        mPage.StartCursor.moveToParagraph(startPosition.paragraphIndex);
        mPage.StartCursor.moveTo(startPosition.elementIndex, startPosition.charIndex);
        mPage.PaintState = 2;

        List<PageInfo> pages = contentData.getPages();
        int lastPageIndex = pages.size() - 1;
        if (pageIndex == lastPageIndex && pageIndex >= 0) {
            ReadPosition endPosition = pages.get(lastPageIndex).getEndPosition();

            mPage.EndCursor.moveToParagraph(endPosition.paragraphIndex);
            mPage.EndCursor.moveTo(endPosition.elementIndex, endPosition.charIndex);
            mPage.PaintState = 6;
        }
        ReaderPaintManager.getInstance().drawPageText(mPage);
        Logger.d(TAG, "onPaint: bottomSpaceHeight = " + mPage.getBottomSpaceHeight());
        return true;
    }

    @Override
    protected boolean shouldDrawHeader(TextContent contentData, ReadPosition position) {
        // Cover content is drawn without a header.
        return !(contentData instanceof CoverBook);
    }

    @Override
    public TextRegion getElementAt(int x, int y) {
        // getElementAt uses the lookup without a cover flag; findElement passes its checkCover
        // flag through.
        return buildRegionRange(x, y, false, false);
    }

    @Override
    public TextRegion findElement(int x, int y, boolean checkCover) {
        return buildRegionRange(x, y, true, checkCover);
    }

    private TextRegion buildRegionRange(int x, int y, boolean includeImage, boolean includeCover) {
        TextRegion textRegion = new TextRegion();
        ZLTextRegion region;
        if (includeImage) {
            region = mPage.TextElementMap.findRegion(x, y, 20, ZLTextRegion.AnyRegionFilter, includeCover);
        } else {
            region = mPage.TextElementMap.findRegion(x, y, 20, ZLTextRegion.AnyRegionFilter);
        }
        // An empty TextRegion, with no positions set, is returned on a miss, on an image region,
        // or when there is no page data.
        if (region == null) {
            return textRegion;
        }
        ZLTextRegion.Soul soul = region.getSoul();
        if (soul instanceof ZLTextImageRegionSoul) {
            return textRegion;
        }
        TextContent contentData = getPageData();
        if (contentData == null) {
            return textRegion;
        }

        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = contentData.getChapterId();
        startPosition.paragraphIndex = soul.ParagraphIndex;
        startPosition.elementIndex = soul.StartElementIndex;
        // Both ends use char index 0 and the same paragraph, so a region covers whole elements of
        // one paragraph.
        startPosition.charIndex = 0;
        textRegion.setStartPosition(startPosition);

        ReadPosition endPosition = new ReadPosition();
        endPosition.chapterId = contentData.getChapterId();
        endPosition.paragraphIndex = soul.ParagraphIndex;
        endPosition.elementIndex = soul.EndElementIndex;
        endPosition.charIndex = 0;
        textRegion.setEndPosition(endPosition);
        return textRegion;
    }

    @Override
    public boolean isSelecting() {
        return mCursor == null;
    }

    @Override
    public int getViewHeight() {
        return mPage.getBottomSpaceHeight();
    }
}
