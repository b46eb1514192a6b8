/*
 * Turns a vertical touch position into a 0 to 1 scroll progress, leaving computeProgress to
 * subclasses.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;

public abstract class AbstractScrollProgressCalculator implements ScrollProgressCalculator {
    private final ScrollBounds bounds;

    public AbstractScrollProgressCalculator(ScrollBounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public float computeTouchProgress(MotionEvent event) {
        // Half the handle height is subtracted so the thumb's centre sits at the finger. For
        // handle 40, maximum 400 and touch y 220, progress is 200 / 400 = 0.5.
        final float candidateThumbY = event.getY() - bounds.getHandleSize() / 2f;
        float progress = 0;

        if (candidateThumbY <= bounds.getMinimum()) {
            progress = 0.0f;
        } else if (candidateThumbY >= bounds.getMaximum()) {
            progress = 1.0f;
        } else {
            progress = candidateThumbY / bounds.getMaximum();
        }

        return progress;
    }
}
