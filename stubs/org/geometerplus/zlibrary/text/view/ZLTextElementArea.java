// Stand-in for FBReader's ZLTextElementArea: where one laid-out element (or part of a word) stands on the page.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextElementArea extends ZLTextPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;
    public final int Length;
    public final int XStart;
    public final int XEnd;
    public final int YStart;
    public final int YEnd;
    public final ZLTextElement Element;

    public ZLTextElementArea(int paragraphIndex, int elementIndex, int charIndex, int length,
                             int xStart, int xEnd, int yStart, int yEnd, ZLTextElement element) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
        Length = length;
        XStart = xStart;
        XEnd = xEnd;
        YStart = yStart;
        YEnd = yEnd;
        Element = element;
    }

    @Override
    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    @Override
    public int getElementIndex() {
        return ElementIndex;
    }

    @Override
    public int getCharIndex() {
        return CharIndex;
    }

    /** Distance from the point to this area: 0 inside it. */
    int distanceTo(int x, int y) {
        int dx = x < XStart ? XStart - x : (x > XEnd ? x - XEnd : 0);
        int dy = y < YStart ? YStart - y : (y > YEnd ? y - YEnd : 0);
        return Math.max(dx, dy);
    }
}
