/*
 * A placeholder page view that holds no position or chapter: drawing, repaint, selection clearing
 * and position setters do nothing. Queries return null, zero or false, except that isEmpty and
 * isSelecting return true. getElementAt and findElement return one shared empty TextRegion. The
 * cursors and the highlight list are fixed instances that are never filled, so callers get
 * non-null objects.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.ArrayList;
import java.util.List;

public class EmptyReadPage implements ReaderPageView {

    private TextRegion range = new TextRegion();
    private List<Rect> rects = new ArrayList<>();
    private SelectionCursor startCursor = new SelectionCursor(false);
    private SelectionCursor endCursor = new SelectionCursor(true);

    @Override
    public void setReadPosition(ReadPosition position) {

    }

    @Override
    public ReadPosition getCurrentPosition() {
        return null;
    }

    @Override
    public Chapter getPageData() {
        return null;
    }

    @Override
    public void repaint() {

    }

    @Override
    public boolean isSelecting() {
        return true;
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public TextRegion getElementAt(int x, int y) {
        return range;
    }

    @Override
    public TextRegion findElement(int x, int y, boolean findNonNull) {
        return range;
    }

    @Override
    public TextRegion getParagraphAtPoint(float x, float y) {
        return null;
    }

    @Override
    public SelectionCursor getCursorAt(float x, float y) {
        return null;
    }

    @Override
    public List<Rect> getRectsOf(TextRegion range) {
        // This returns null where AbstractReadPage returns an empty list, so callers of getRectsOf
        // must handle both results.
        return null;
    }

    @Override
    public int getCurrentPageIndex() {
        return 0;
    }

    @Override
    public void setPageIndex(int pageIndex) {

    }

    @Override
    public void drawOn(Bitmap bm) {

    }

    @Override
    public ReadPosition getPositionAt(int x, int y) {
        return null;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return true;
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
    public List<Rect> getHighlightRects() {
        return rects;
    }

    @Override
    public int getViewHeight() {
        return 0;
    }
}
