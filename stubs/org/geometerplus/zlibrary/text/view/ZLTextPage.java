// Stand-in for FBReader's ZLTextPage: one page's start and end cursors, paint state and laid-out areas.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextPage {
    /** PaintState: nothing laid out, start known, laid out, start and end both given. */
    public static final int NOTHING_TO_PAINT = 0;
    public static final int READY = 1;
    public static final int START_IS_KNOWN = 2;
    public static final int START_AND_END_ARE_KNOWN = 6;

    public final ZLTextWordCursor StartCursor = new ZLTextWordCursor();
    public final ZLTextWordCursor EndCursor = new ZLTextWordCursor();
    public final ZLTextElementAreaVector TextElementMap = new ZLTextElementAreaVector();
    public int PaintState = NOTHING_TO_PAINT;
    private int myBottomSpaceHeight;

    public void reset() {
        StartCursor.reset();
        EndCursor.reset();
        TextElementMap.clear();
        PaintState = NOTHING_TO_PAINT;
        myBottomSpaceHeight = 0;
    }

    /** Height left free under the last line of the page. */
    public int getBottomSpaceHeight() {
        return myBottomSpaceHeight;
    }

    void setBottomSpaceHeight(int height) {
        myBottomSpaceHeight = height;
    }
}
