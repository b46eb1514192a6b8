/*
 * Item decoration that acts only under a GridLayoutManager, turning spare width into per-column
 * left and right offsets, plus a top offset for every row but the first.
 */
package com.lanrera.zxbook.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads the columns of a grid evenly: the width left over by spanCount items of itemWidth in
 * totalWidth goes in equal gaps between and beside them; rows are rowSpacing apart.
 */
public class AverageGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int itemWidth;
    private final int totalWidth;
    private final int rowSpacing;

    public AverageGridItemDecoration(int itemWidth, int totalWidth, int rowSpacing) {
        this.itemWidth = itemWidth;
        this.totalWidth = totalWidth;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example: totalWidth 1000, itemWidth 200 and spanCount 4 give a gap of 40. The columns
        // get left/right offsets of 40/10, 30/20, 20/30 and 10/40, so every gap is 40. Items too
        // wide for totalWidth clamp the gap to 0.
        int gap = Math.max(0, (totalWidth - spanCount * itemWidth) / (spanCount + 1));
        // Each cell is totalWidth / spanCount wide; these offsets put gap between all columns.
        outRect.left = gap - column * gap / spanCount;
        outRect.right = (column + 1) * gap / spanCount;
        outRect.top = position < spanCount ? 0 : rowSpacing;
    }
}
