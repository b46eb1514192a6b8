/*
 * Supplies the vertical layout, bounds and calculators that the abstract fast scroller uses to
 * move the handle along the bar. The calculators exist only after initCalculators runs. Before
 * then, the progress calculator is null and setThumbPosition does nothing.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrera.zxbook.R;

public class VerticalRecyclerViewFastScroller extends AbsRecyclerViewFastScroller {

    private ScrollBounds bounds;
    private AbstractScrollProgressCalculator progressCalculator;
    private ThumbPositionCalculator thumbPositionCalculator;

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zx_vertical_recycler_fast_scroller_layout;
    }

    @Override
    protected ScrollProgressCalculator getScrollProgressCalculator() {
        return progressCalculator;
    }

    @Override
    public void setThumbPosition(float y) {
        if (thumbPositionCalculator == null){
            return;
        }
        // The argument is treated as a progress and turned into a y coordinate within the bar.
        handle.setY(thumbPositionCalculator.getThumbPosition(y));
    }



    @Override
    protected void initCalculators() {
        // The upper bound subtracts the handle height so the handle's bottom never passes the
        // bar's bottom. One bounds object is shared by both calculators.
        bounds = new ScrollBounds(bar.getY(), bar.getY() + bar.getHeight() - handle.getHeight());
        bounds.setHandleSize(handle.getHeight());
        progressCalculator = new VerticalScrollProgressCalculator(bounds);
        thumbPositionCalculator = new ThumbPositionCalculator(bounds);
    }
}
