/*
 * Snaps a horizontally scrolling list so the chosen item lines up with the start or end edge of
 * the padded area. Android's snapping calls findSnapView to pick the item to settle on, then
 * calculateDistanceToFinalSnap to get how far to scroll. Both read positions through one cached
 * horizontal OrientationHelper. Any value of gravity other than Gravity.END behaves as the start
 * edge. Lists that are not LinearLayoutManager, or that cannot scroll horizontally, fall back to
 * LinearSnapHelper's centre snapping.
 */
package com.lanrera.zxbook.book.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a horizontal list so that the item nearest to the start (Gravity.START) or end edge lines up
 * with that edge, instead of the centre.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * Compared only with Gravity.END; every other value snaps to the start.
     */
    private final int gravity;
    /**
     * Created from the first layout manager seen and reused for every later call.
     */
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // The vertical distance out[1] always stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHelper(layoutManager);
            // A positive value scrolls forward by that many pixels. For example, at the start with
            // 16 px of padding and the target's start at 56, out[0] is 40.
            out[0] = gravity == Gravity.END
                    ? helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding()
                    : helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = getHelper(layoutManager);
        // These flags stop snapping once the list rests against its far edge, so the last or first
        // item is not pulled away from it.
        boolean atEnd = manager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
        boolean atStart = manager.findFirstCompletelyVisibleItemPosition() == 0;
        if (gravity == Gravity.END) {
            int last = manager.findLastVisibleItemPosition();
            // With end gravity nothing snaps while the first item is still fully visible.
            if (last == RecyclerView.NO_POSITION || atStart) {
                return null;
            }
            View child = layoutManager.findViewByPosition(last);
            // Keeps the last visible item when at least half of it lies before the end edge,
            // otherwise takes the one before it. For example, with the end edge at 1000 and a 200
            // px item: a start of 880 keeps it (880 ≤ 900), a start of 950 moves to last - 1.
            return helper.getDecoratedStart(child) <= helper.getEndAfterPadding() - helper.getDecoratedMeasurement(child) / 2
                    ? child : layoutManager.findViewByPosition(last - 1);
        }
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || atEnd) {
            return null;
        }
        View child = layoutManager.findViewByPosition(first);
        // Keeps the first visible item while at least half of its width is still on screen,
        // measured from 0. For example, a 200 px item ending at 120 stays (120 ≥ 100); one ending
        // at 80 gives way to first + 1.
        return helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                ? child : layoutManager.findViewByPosition(first + 1);
    }

    /**
     * Builds the helper lazily, because the layout manager is only known once snapping begins.
     */
    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
