// Stand-in for FBReader's ZLTextImageRegionSoul: the soul of a region that is an image.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextImageRegionSoul extends ZLTextRegion.Soul {
    /**
     * Holds no image element, unlike FBReader's soul.
     */
    public ZLTextImageRegionSoul(int paragraphIndex, int elementIndex) {
        super(paragraphIndex, elementIndex, elementIndex);
    }
}
