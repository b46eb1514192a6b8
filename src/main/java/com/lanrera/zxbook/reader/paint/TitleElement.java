/*
 * A chapter title element that lays out and paints itself. measure splits the title into lines for
 * the given width, using the configured font, the pad font size and a line limit of 2. draw paints
 * those lines down from a fixed top margin at the horizontal padding, records one rectangle per
 * line and then clears the lines. Because of that, each draw needs a measure before it. The
 * reported height is a fixed dimension minus the line spacing. TitleFactory creates one from a
 * ZLTitleEntry.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Paint;
import android.graphics.Rect;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.NotchScreenUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTitleEntry;
import org.geometerplus.zlibrary.text.view.ZLTextTitleElement;

public class TitleElement extends ZLTextTitleElement {
    private char[] titleChars;
    private String title;
    /**
     * Rebuilt on every draw; getRectList hands out this same list.
     */
    private List<Rect> rectList = new ArrayList<>();
    private Paint paint = new Paint();
    private final List<String> lines = new ArrayList<>();
    private int lineCount;
    /**
     * Extra pixels between one line's baseline step and the next.
     */
    private int gap;

    public TitleElement(ZLTitleEntry titleEntry) {
        this.title = titleEntry.getTitle();
        titleChars = new char[title.length()];
        title.getChars(0, titleChars.length, titleChars, 0);
        gap = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_6);
        lineCount = 2;
        this.paint.setUnderlineText(false);
        this.paint.setStrikeThruText(false);
        this.paint.setLinearText(false);
        this.paint.setAntiAlias(true);
    }

    private int getTopMargin() {
        int margin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_56);
        // The notch adjustment applies only in portrait.
        return ReadingConfig.getInstance().isReaderLandscape() ? margin : NotchScreenUtil.adjustForNotch(margin);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void measure(int width) {
        clearLines();
        paint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        // Pad font size times density gives pixels, for example 20 at density 3 gives 60 px.
        float textSize = ReadingConfig.getInstance().getPadFontSize() * ReadingConfig.getInstance().getDensity();
        paint.setTextSize(textSize);
        String text = String.valueOf(titleChars);
        lines.addAll(ReaderPaintManager.splitTextIntoLines(text, width, lineCount, paint));
    }

    @Override
    public void draw(ZLPaintContext context, int x, int y, int width) {
        paint.setColor(ReadingConfig.getInstance().getTheme().getTextColor());
        int topMargin = getTopMargin();
        // First baseline: the top margin plus the text size; the x and y arguments are not used
        // for placement.
        int ascent = (int) (topMargin + paint.getTextSize());
        rectList.clear();
        // ascent is negative and descent positive, so each rectangle spans the glyph box around
        // its baseline.
        int top = (int) paint.ascent();
        int bottom = (int) paint.descent();
        int left = ReadingConfig.getInstance().getHorizontalPadding();
        for (String line : lines) {
            Rect rect = new Rect();
            rect.left = left;
            rect.right = rect.left + (int) paint.measureText(line);
            rect.top = ascent + top;
            rect.bottom = ascent + bottom;
            rectList.add(rect);
            context.drawString(left, ascent, line.toCharArray(), 0, line.length(), paint);
            // Each following baseline drops by text size plus gap, for example 60 + 18 = 78 px.
            ascent = (int) (ascent + paint.getTextSize()) + gap;
        }
        // After this, a draw without a new measure paints nothing and leaves rectList empty.
        clearLines();
    }


    @Override
    public int getHeight() {
        // Line spacing in pixels, rounded by adding 0.5 before truncation.
        int spaceHeight = (int) (ReadingConfig.getInstance().getLineSpacing() * ReadingConfig.getInstance().getDensity() + 0.5f);
        int height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_122);
        // The height does not depend on how many lines the title takes.
        return height - spaceHeight;
    }

    @Override
    public List<Rect> getRectList() {
        return rectList;
    }

    private void clearLines() {
        lines.clear();
    }


    public static class TitleFactory extends Factory {
        @Override
        public ZLTextTitleElement create(ZLTitleEntry titleEntry) {
            return new TitleElement(titleEntry);
        }
    }
}
