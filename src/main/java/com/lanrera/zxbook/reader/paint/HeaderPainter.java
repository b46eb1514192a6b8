/*
 * A null or empty header draws nothing. Otherwise the text is fitted to the width between the side
 * paddings and drawn at one baseline.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * Draws the page header: the book or chapter title in small text above the reading area, cut to one line.
 */
public class HeaderPainter {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void draw(Canvas canvas, String header) {
        if (TextUtils.isEmpty(header)) {
            return;
        }
        ReadingConfig config = ReadingConfig.getInstance();
        paint.setTextSize(12 * config.getDensity());
        paint.setColor(config.getTheme().getLabelAlphaColor());
        paint.setTypeface(config.getFont().getTypeface());
        int left = config.getHorizontalPadding();
        int width = canvas.getWidth() - left * 2;
        // breakText counts the chars that fit in the width. When that is fewer than all of them,
        // one more is dropped to make room for the ellipsis. Example: 20 of 30 fit, so 19 chars
        // plus "…" are drawn; max guards a count of 0.
        int count = paint.breakText(header, true, width, null);
        String text = count < header.length() ? header.substring(0, Math.max(0, count - 1)) + "…" : header;
        // Baseline in the middle of the header band above the reading area.
        float baseline = (config.getTopPadding() + config.getHeaderHeight()) / 2f - (paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(text, left, baseline, paint);
    }
}
