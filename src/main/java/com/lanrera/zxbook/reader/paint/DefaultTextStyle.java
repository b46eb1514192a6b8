/*
 * Supplies the reader's base text style. Font family and size are read from ReadingConfig on every
 * call, so setting changes apply without building a new style. Everything else is fixed: no bold,
 * italic, underline or strike-through, zero margins, padding and spacing, a line-space percent of
 * 100, justified alignment, and hyphenation allowed. The first-line indent equals two font sizes.
 */
package com.lanrera.zxbook.reader.paint;

import com.lanrera.zxbook.reader.config.ReadingConfig;

import java.util.Collections;
import java.util.List;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

public class DefaultTextStyle extends ZLTextBaseStyle {





    public DefaultTextStyle() {

        // The superclass receives the config values only once, at construction; the overrides
        // below read them again on each call.
        super("Base", ReadingConfig.getInstance().getFontFamily(), ReadingConfig.getInstance().getFontSizePx());
    }

    @Override
    public boolean allowHyphenations() {
        return true;
    }

    @Override
    public String getFontFamily() {
        return ReadingConfig.getInstance().getFontFamily();
    }


    @Override
    public int getFirstLineIndent(ZLTextMetrics metrics) {
        // Indents by two characters' width: a 48 px font gives a 96 px indent.
        return getFontSize(metrics) * 2;
    }

    @Override
    public List<FontEntry> getFontEntries() {
        // A single system font entry for whatever family the config currently names.
        return Collections.singletonList(FontEntry.systemEntry(getFontFamily()));
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public boolean isItalic() {
        return false;
    }

    @Override
    public boolean isUnderline() {
        return false;
    }

    @Override
    public boolean isStrikeThrough() {
        return false;
    }

    @Override
    public int getFontSize(ZLTextMetrics metrics) {
        // Ignores metrics and returns the configured pixel size directly.
        return ReadingConfig.getInstance().getFontSizePx();
    }

    @Override
    public byte getAlignment() {
        // justified
        return 4;
    }

    @Override
    public int getSpaceBefore(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getSpaceAfter(ZLTextMetrics metrics) {
        return 0;
    }

    //段落左边距 px
    @Override
    public int getLeftMargin(ZLTextMetrics metrics) {
        return 0;
    }

    //段落右边距 px
    @Override
    public int getRightMargin(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getLineSpacePercent() {
        return 100;
    }

    @Override
    public int getLeftPadding(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getRightPadding(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public boolean isVerticallyAligned() {
        return false;
    }

    @Override
    public int getVerticalAlign(ZLTextMetrics metrics) {
        return 0;
    }
}
