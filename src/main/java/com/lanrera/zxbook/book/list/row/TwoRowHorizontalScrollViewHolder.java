/*
 * Turns its RecyclerView item view into a horizontal strip of two-book columns with its own
 * ArchAdapter, and attaches no snap helper. Each bind resets the scroll and reports exposure. It
 * then clears the inner adapter and rebuilds it with a Space after every column before one full
 * notify.
 */
package com.lanrera.zxbook.book.list.row;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.list.space.Space;
import com.lanrera.zxbook.utils.ResourceUtil;

public class TwoRowHorizontalScrollViewHolder extends ArchViewHolder {
    private final RecyclerView recyclerView;
    private ArchAdapter adapter;
    private int spacing;
    private int endSpacing;
    private int itemHeight;

    public TwoRowHorizontalScrollViewHolder(View itemView) {
        super(itemView);
        // Throws ClassCastException unless the item view is a RecyclerView.
        recyclerView = (RecyclerView)itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        int dp8 = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        // Only start and bottom padding are set; the trailing gap comes from the last spacer.
        recyclerView.setPadding(dp8, 0, 0, dp8);
        adapter = new ArchAdapter();
        recyclerView.setAdapter(adapter);
        spacing = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        endSpacing = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16);
        itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindScroll((TwoRowHorizontalScroll)item, position);
    }

    protected void bindScroll(TwoRowHorizontalScroll twoRowHorizontalScroll, int position) {
        recyclerView.scrollToPosition(0);
        // moduleInfo is dereferenced without a null check, so the model must carry one.
        twoRowHorizontalScroll.moduleInfo.exposed();
        adapter.clearItems();
        int count = twoRowHorizontalScroll.bookList.size();
        for (int i = 0; i < count; i++) {
            TwoRowHorizontalScrollItem imageName = twoRowHorizontalScroll.bookList.get(i);
            adapter.addItem(imageName);
            Space space = new Space();
            // Here the last spacer gets spacing and every earlier one gets endSpacing: three
            // columns give item, endSpacing, item, endSpacing, item, spacing.
            space.width = i == count - 1 ? spacing : endSpacing;
            space.height = itemHeight;
            adapter.addItem(space);
        }
        adapter.notifyDataSetChanged();
    }
}
