/*
 * Lays out and, when a canvas is given, draws a text page with ZLTextView. It reads the reading
 * config again on every call, so a change to font, theme colour, paddings or spacing applies from
 * the next page on. draw only remembers a canvas, drawText then paints onto it, and drawPage
 * passes no canvas and only measures. Call draw before drawText: until then the canvas field is
 * null and drawText behaves like drawPage.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanrera.zxbook.reader.config.ReadingConfig;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * One drawing layer of the reader page: lays a text page out in the reading area the config gives (paddings, font,
 * line spacing) and draws it onto the canvas the layer was last drawn on.
 */
public class ReaderLayer {
    /**
     * One view and one paint serve every page; layout sets the typeface and colour again before
     * each use.
     */
    private final ZLTextView textView = new ZLTextView(new DefaultTextStyle());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;

    /**
     * Puts the layer on the canvas: the text drawn next goes onto it.
     */
    public void draw(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Lays the page out without drawing: fills its end cursor and element areas.
     */
    public void drawPage(ZLTextPage page) {
        layout(page, null);
    }

    /**
     * Lays the page out and draws its text onto the layer's canvas.
     */
    public void drawText(ZLTextPage page) {
        layout(page, canvas);
    }

    private void layout(ZLTextPage page, Canvas target) {
        ReadingConfig config = ReadingConfig.getInstance();
        paint.setTypeface(config.getFont().getTypeface());
        paint.setColor(config.getTheme().getTextColor());
        int width = config.getDisplayWidth();
        int height = config.getDisplayHeight();
        ZLTextMetrics metrics = new ZLTextMetrics(config.getDensityDpi(), width, height);
        int left = config.getHorizontalPadding();
        // The right margin is never smaller than the left padding: width 1080, left 48 and right
        // padding 30 give 1080 - 48 = 1032.
        int right = width - Math.max(config.getPaddingRight(), left);
        int top = config.getTopPadding();
        int bottom = height - config.getBottomPadding();
        // Line spacing is in dp, turned into pixels and rounded: 6 × 2.75 = 16.5, plus 0.5,
        // truncates to 17.
        int lineSpace = (int) (config.getLineSpacing() * config.getDensity() + 0.5f);
        textView.paint(page, new ZLPaintContext(target), paint, metrics, left, top, right, bottom, lineSpace);
    }
}
