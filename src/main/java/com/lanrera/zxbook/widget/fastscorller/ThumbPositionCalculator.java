/*
 * Maps a 0 to 1 progress to a thumb coordinate; progress 0.5 with maximum 400 gives 200, then
 * clamped into the minimum to maximum range.
 */
package com.lanrera.zxbook.widget.fastscorller;

public class ThumbPositionCalculator {
    private final ScrollBounds bounds;

    public ThumbPositionCalculator(ScrollBounds bounds) {
        this.bounds = bounds;
    }

    public float getThumbPosition(float progress) {
        return Math.max(bounds.getMinimum(), Math.min(progress * bounds.getMaximum(), bounds.getMaximum()));
    }

}
