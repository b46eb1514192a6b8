/*
 * A plain value holder. The range is fixed at construction; the handle size can change later and
 * is 0 until set.
 */
package com.lanrera.zxbook.widget.fastscorller;

/**
 * The range the scroller handle's top may move in, and the handle's height.
 */
public class ScrollBounds {
    private final float minimum;
    private final float maximum;
    private float handleSize;

    public ScrollBounds(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    public float getHandleSize() {
        return handleSize;
    }

    public void setHandleSize(float handleSize) {
        this.handleSize = handleSize;
    }
}
