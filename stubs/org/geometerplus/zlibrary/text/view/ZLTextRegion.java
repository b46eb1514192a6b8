// Stand-in for FBReader's ZLTextRegion: a hit on the page (a word, an image, a cover) with its soul (what it stands for).
package org.geometerplus.zlibrary.text.view;

public class ZLTextRegion {
    public interface Filter {
        boolean accepts(ZLTextRegion region);
    }

    public static final Filter AnyRegionFilter = region -> true;

    /** The paragraph and element range a region covers. */
    public static class Soul {
        public final int ParagraphIndex;
        public final int StartElementIndex;
        public final int EndElementIndex;

        public Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
            ParagraphIndex = paragraphIndex;
            StartElementIndex = startElementIndex;
            EndElementIndex = endElementIndex;
        }
    }

    private final Soul mySoul;
    private final ZLTextElementArea myArea;

    /**
     * Built on one area here; FBReader's regions hold every area of their soul.
     */
    ZLTextRegion(Soul soul, ZLTextElementArea area) {
        mySoul = soul;
        myArea = area;
    }

    public Soul getSoul() {
        return mySoul;
    }

    public ZLTextElementArea getArea() {
        return myArea;
    }
}
