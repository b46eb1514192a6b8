// Stand-in for FBReader's ZLTextMetrics: the sizes a text style resolves its values against.
package org.geometerplus.zlibrary.text.model;

public final class ZLTextMetrics {
    public final int DPI;
    public final int FullWidth;
    public final int FullHeight;

    public ZLTextMetrics(int dpi, int fullWidth, int fullHeight) {
        DPI = dpi;
        FullWidth = fullWidth;
        FullHeight = fullHeight;
    }
}
