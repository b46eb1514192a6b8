// Stand-in for FBReader's ZLTextElementAreaVector: the areas of a laid-out page, and hit finding over them.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

public final class ZLTextElementAreaVector {
    private final List<ZLTextElementArea> myAreas = new ArrayList<>();

    public List<ZLTextElementArea> areas() {
        return myAreas;
    }

    public void add(ZLTextElementArea area) {
        myAreas.add(area);
    }

    public void clear() {
        myAreas.clear();
    }

    public ZLTextRegion findRegion(int x, int y, int maxDistance, ZLTextRegion.Filter filter) {
        return findRegion(x, y, maxDistance, filter, false);
    }

    /** The nearest word (or, when asked, cover) area within maxDistance of the point; null when none. */
    public ZLTextRegion findRegion(int x, int y, int maxDistance, ZLTextRegion.Filter filter, boolean includeCover) {
        ZLTextRegion best = null;
        int bestDistance = maxDistance + 1;
        for (ZLTextElementArea area : myAreas) {
            if (area.Element == ZLTextElement.HSpace) {
                continue;
            }
            if (area.Element instanceof ZLTextCoverElement && !includeCover) {
                continue;
            }
            int distance = area.distanceTo(x, y);
            if (distance >= bestDistance) {
                continue;
            }
            // Each region here is one area with a plain Soul, never a ZLTextImageRegionSoul;
            // FBReader's vector groups all areas of an element into one region.
            ZLTextRegion region = new ZLTextRegion(
                    new ZLTextRegion.Soul(area.ParagraphIndex, area.ElementIndex, area.ElementIndex), area);
            if (filter.accepts(region)) {
                best = region;
                bestDistance = distance;
            }
        }
        return best;
    }
}
