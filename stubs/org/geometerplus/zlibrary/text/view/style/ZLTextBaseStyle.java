// Stand-in for FBReader's ZLTextBaseStyle: the base text style (font, size, indents, alignment) the layout follows.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;

import java.util.List;

public abstract class ZLTextBaseStyle {
    public static final byte ALIGN_LEFT = 1;
    public static final byte ALIGN_JUSTIFY = 4;

    public final String Name;
    protected final String myFontFamily;
    protected final int myFontSize;

    /**
     * Abstract here, with every value left to a subclass; FBReader's base style is concrete and
     * reads its values from user options.
     */
    protected ZLTextBaseStyle(String name, String fontFamily, int fontSize) {
        Name = name;
        myFontFamily = fontFamily;
        myFontSize = fontSize;
    }

    public abstract boolean allowHyphenations();

    public abstract String getFontFamily();

    public abstract int getFirstLineIndent(ZLTextMetrics metrics);

    public abstract List<FontEntry> getFontEntries();

    public abstract boolean isBold();

    public abstract boolean isItalic();

    public abstract boolean isUnderline();

    public abstract boolean isStrikeThrough();

    public abstract int getFontSize(ZLTextMetrics metrics);

    public abstract byte getAlignment();

    public abstract int getSpaceBefore(ZLTextMetrics metrics);

    public abstract int getSpaceAfter(ZLTextMetrics metrics);

    public abstract int getLeftMargin(ZLTextMetrics metrics);

    public abstract int getRightMargin(ZLTextMetrics metrics);

    public abstract int getLineSpacePercent();

    public abstract int getLeftPadding(ZLTextMetrics metrics);

    public abstract int getRightPadding(ZLTextMetrics metrics);

    public abstract boolean isVerticallyAligned();

    public abstract int getVerticalAlign(ZLTextMetrics metrics);
}
