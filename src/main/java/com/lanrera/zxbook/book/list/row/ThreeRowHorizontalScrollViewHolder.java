/*
 * Turns its RecyclerView item view into a horizontal strip of three-row book columns, with a
 * GravitySnapHelper set to Gravity.START and its own ArchAdapter. The constructor fixes layout,
 * padding and spacer sizes once. Each bind clears the adapter, refills it from the model's
 * bookList with a Space after every entry, and then notifies a full change.
 */
package com.lanrera.zxbook.book.list.row;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.list.GravitySnapHelper;
import com.lanrera.zxbook.book.list.space.Space;
import com.lanrera.zxbook.utils.ResourceUtil;

public class ThreeRowHorizontalScrollViewHolder extends ArchViewHolder {
    private final RecyclerView recyclerView;
    private ArchAdapter adapter;
    private int spacing;
    private int endSpacing;
    private int itemHeight;

    public ThreeRowHorizontalScrollViewHolder(View itemView) {
        super(itemView);
        // The item view must itself be a RecyclerView, or this cast throws ClassCastException.
        recyclerView = (RecyclerView)itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);
        int dp8 = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        int dp4 = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_4);
        // There is no end padding, because the trailing gap comes from the last spacer instead.
        recyclerView.setPadding(dp8, dp4, 0, dp4);
        adapter = new ArchAdapter();
        recyclerView.setAdapter(adapter);
        spacing = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        endSpacing = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16);
        itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindScroll((ThreeRowHorizontalScroll)item, position);
    }

    protected void bindScroll(ThreeRowHorizontalScroll threeRowHorizontalScroll, int position) {
        // Scrolls back to the start so a recycled holder does not keep the previous row's scroll
        // offset.
        recyclerView.scrollToPosition(0);
        threeRowHorizontalScroll.moduleInfo.exposed();
        adapter.clearItems();
        int count = threeRowHorizontalScroll.bookList.size();
        for (int i = 0; i < count; i++) {
            ThreeRowHorizontalScrollItem imageName = threeRowHorizontalScroll.bookList.get(i);
            adapter.addItem(imageName);
            Space space = new Space();
            // Only the last spacer uses endSpacing: three books give item, spacing, item, spacing,
            // item, endSpacing, which is six adapter entries. An empty bookList leaves the adapter
            // empty.
            space.width = i == count - 1 ? endSpacing : spacing;
            space.height = itemHeight;
            adapter.addItem(space);
        }
        adapter.notifyDataSetChanged();
    }
}
