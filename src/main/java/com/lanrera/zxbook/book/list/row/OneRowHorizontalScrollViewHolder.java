/*
 * Uses a nested horizontal RecyclerView as the row view and refills its own ArchAdapter on every
 * bind. Each book is followed by a Space item of fixed spacing width and full height. The left
 * padding equals that spacing, so a gap appears before the first book and after each one.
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

/**
 * 横向滚动单行列表
 */
public class OneRowHorizontalScrollViewHolder extends ArchViewHolder {

    private final RecyclerView recyclerView;
    private ArchAdapter adapter;
    private int itemHeight;
    private int itemSpacing;

    public OneRowHorizontalScrollViewHolder(View itemView) {
        super(itemView);
        // The row layout's root view must itself be a RecyclerView, or this cast throws.
        recyclerView = (RecyclerView) itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8), 0, 0, 0);
        adapter = new ArchAdapter();
        recyclerView.setAdapter(adapter);
        itemSpacing = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((OneRowHorizontalScroll) baseItem, position);
    }
    protected void bind(OneRowHorizontalScroll item, int position) {
        // The holder is reused across rows, so any scroll offset left by a previous row is reset.
        recyclerView.scrollToPosition(0);
        // moduleInfo must be non-null.
        item.moduleInfo.exposed();
        adapter.clearItems();
        // Three books give six adapter items: book, space, book, space, book, space.
        for (int i = 0, size = item.bookList.size(); i < size; i++) {
            ImageNameReadCount nameImageReadCount = item.bookList.get(i);
            adapter.addItem(nameImageReadCount);
            Space space = new Space();
            space.width = itemSpacing;
            space.height = itemHeight;
            adapter.addItem(space);
        }
        adapter.notifyDataSetChanged();
    }
}
