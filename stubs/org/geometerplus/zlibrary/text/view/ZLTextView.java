// Stand-in for FBReader's ZLTextView: lays a page out line by line from its start cursor with the caller's paint and box.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Paint;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

import java.util.ArrayList;
import java.util.List;

public class ZLTextView {
    private final ZLTextBaseStyle myStyle;

    public ZLTextView(ZLTextBaseStyle style) {
        myStyle = style;
    }

    /**
     * Lays the page out from StartCursor inside the box (left, top, right, bottom), lines lineSpace apart, and
     * sets EndCursor to the first place not shown (the paragraph end at the end of the text), the element areas
     * and the bottom space. With PaintState START_AND_END_ARE_KNOWN nothing past EndCursor (inclusive) is
     * laid out. Draws onto the context as it goes. At least one line is laid out on every page.
     */
    public void paint(ZLTextPage page, ZLPaintContext context, Paint paint, ZLTextMetrics metrics,
                      int left, int top, int right, int bottom, int lineSpace) {
        page.TextElementMap.clear();
        if (page.StartCursor.isNull()) {
            return;
        }
        ZLTextWordCursor limit = null;
        if (page.PaintState == ZLTextPage.START_AND_END_ARE_KNOWN && !page.EndCursor.isNull()) {
            limit = new ZLTextWordCursor();
            limit.setCursor(page.EndCursor);
        }
        paint.setTextSize(myStyle.getFontSize(metrics));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        float spaceWidth = paint.measureText(" ");
        left += myStyle.getLeftMargin(metrics);
        right -= myStyle.getRightMargin(metrics);
        int width = right - left;

        ZLTextWordCursor cursor = new ZLTextWordCursor();
        cursor.setCursor(page.StartCursor);
        if (cursor.isEndOfParagraph() && !cursor.isEndOfText()) {
            cursor.nextParagraph();
        }
        int y = top;
        boolean empty = true;
        boolean full = false;
        while (!full) {
            ZLTextParagraphCursor paragraph = cursor.getParagraphCursor();
            int p = paragraph.Index;
            int length = paragraph.getParagraphLength();
            if (limit != null && p > limit.getParagraphIndex()) {
                break;
            }
            int lastElement = limit != null && p == limit.getParagraphIndex()
                    ? Math.min(limit.getElementIndex(), length - 1) : length - 1;
            if (cursor.getElementIndex() == 0 && cursor.getCharIndex() == 0) {
                y += myStyle.getSpaceBefore(metrics);
            }
            while (cursor.getElementIndex() <= lastElement) {
                ZLTextElement element = cursor.getElement();
                int e = cursor.getElementIndex();
                if (element instanceof ZLTextCoverElement) {
                    ((ZLTextCoverElement) element).draw(context, metrics.FullWidth, metrics.FullHeight);
                    page.TextElementMap.add(new ZLTextElementArea(p, e, 0, 1, 0, metrics.FullWidth, 0, metrics.FullHeight, element));
                    cursor.nextWord();
                    empty = false;
                    y = bottom;
                    continue;
                }
                if (element instanceof ZLTextTitleElement) {
                    ZLTextTitleElement title = (ZLTextTitleElement) element;
                    title.measure(width);
                    int height = title.getHeight();
                    if (!empty && y + height > bottom) {
                        full = true;
                        break;
                    }
                    title.draw(context, left, y, width);
                    page.TextElementMap.add(new ZLTextElementArea(p, e, 0, 1, left, right, y, y + height, element));
                    cursor.nextWord();
                    empty = false;
                    y += height + lineSpace;
                    continue;
                }
                if (!empty && y + lineHeight > bottom) {
                    full = true;
                    break;
                }
                y = layoutLine(page, context, paint, metrics, cursor, lastElement, left, right, y, fm, spaceWidth);
                y += lineHeight + lineSpace;
                empty = false;
            }
            if (full) {
                break;
            }
            if (cursor.getElementIndex() >= length) {
                y += myStyle.getSpaceAfter(metrics);
            }
            if (cursor.isEndOfText() || limit != null && p >= limit.getParagraphIndex() || y + lineHeight > bottom) {
                if (cursor.getElementIndex() >= length && !cursor.isEndOfText()) {
                    cursor.nextParagraph();
                }
                break;
            }
            if (!cursor.nextParagraph()) {
                break;
            }
        }
        page.EndCursor.setCursor(cursor);
        page.setBottomSpaceHeight(Math.max(0, bottom - y));
        page.PaintState = ZLTextPage.READY;
    }

    /** Lays out one line from the cursor, moving it past what the line holds; returns the line's top. */
    private int layoutLine(ZLTextPage page, ZLPaintContext context, Paint paint, ZLTextMetrics metrics,
                           ZLTextWordCursor cursor, int lastElement, int left, int right, int y,
                           Paint.FontMetricsInt fm, float spaceWidth) {
        int p = cursor.getParagraphIndex();
        boolean firstLine = cursor.isStartOfParagraph();
        float x = left + (firstLine ? myStyle.getFirstLineIndent(metrics) : 0);
        // spaces at the start of a line are not shown
        while (cursor.getElementIndex() <= lastElement && cursor.getElement() == ZLTextElement.HSpace) {
            cursor.nextWord();
        }
        List<int[]> items = new ArrayList<>(); // element, charStart, charLength
        List<float[]> spans = new ArrayList<>(); // xStart, width
        boolean pendingSpace = false;
        while (cursor.getElementIndex() <= lastElement) {
            ZLTextElement element = cursor.getElement();
            if (element == ZLTextElement.HSpace) {
                pendingSpace = true;
                cursor.nextWord();
                continue;
            }
            if (!(element instanceof ZLTextWord)) {
                break;
            }
            ZLTextWord word = (ZLTextWord) element;
            int charStart = cursor.getCharIndex();
            int charLength = word.Length - charStart;
            float gap = pendingSpace && !items.isEmpty() ? spaceWidth : 0;
            float w = paint.measureText(word.Data, word.Offset + charStart, charLength);
            if (x + gap + w > right) {
                if (!items.isEmpty()) {
                    break;
                }
                // a word wider than the line is cut where the line ends
                int fit = Math.max(1, paint.breakText(word.Data, word.Offset + charStart, charLength, right - x, null));
                if (fit < charLength) {
                    w = paint.measureText(word.Data, word.Offset + charStart, fit);
                    items.add(new int[]{cursor.getElementIndex(), charStart, fit});
                    spans.add(new float[]{x, w});
                    cursor.moveTo(cursor.getElementIndex(), charStart + fit);
                    x += w;
                    break;
                }
            }
            x += gap;
            items.add(new int[]{cursor.getElementIndex(), charStart, charLength});
            spans.add(new float[]{x, w});
            x += w;
            pendingSpace = false;
            cursor.nextWord();
        }
        boolean lastLine = cursor.getElementIndex() > lastElement;
        float extra = 0;
        // Only justified alignment moves words here; FBReader's view also centers and right-aligns
        // lines.
        if (!lastLine && items.size() > 1 && myStyle.getAlignment() == ZLTextBaseStyle.ALIGN_JUSTIFY) {
            extra = (right - x) / (items.size() - 1);
        }
        int baseline = y - fm.ascent;
        for (int i = 0; i < items.size(); i++) {
            int[] item = items.get(i);
            ZLTextWord word = (ZLTextWord) cursor.getParagraphCursor().getElement(item[0]);
            int xStart = (int) (spans.get(i)[0] + extra * i);
            int xEnd = xStart + (int) spans.get(i)[1];
            context.drawString(xStart, baseline, word.Data, word.Offset + item[1], item[2], paint);
            page.TextElementMap.add(new ZLTextElementArea(p, item[0], item[1], item[2], xStart, xEnd,
                    y, y + fm.descent - fm.ascent, word));
        }
        return y;
    }
}
