/*
 * Reads a RecyclerView's vertical scroll as the fraction of its scrollable distance already
 * travelled.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.support.v7.widget.RecyclerView;

public class VerticalScrollProgressCalculator extends AbstractScrollProgressCalculator {
    public VerticalScrollProgressCalculator(ScrollBounds bounds) {
        super(bounds);
    }

    @Override
    public float computeProgress(RecyclerView recyclerView) {
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // Range minus extent is the scrollable distance: range 2000, extent 500 and offset 750
        // give 750 / 1500 = 0.5.
        return (float) offset / range;
    }
}
