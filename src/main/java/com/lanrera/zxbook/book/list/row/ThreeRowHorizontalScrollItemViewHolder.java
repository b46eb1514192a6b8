/*
 * Shows three popularity-list books stacked in one entry by driving three
 * OneBookPopularityListViewHolder instances over the item1 to item3 child views. bind records the
 * module's exposure and then binds each child, which records its own book's exposure and handles
 * its own taps. onViewRecycled forwards to the children so each clears its cover.
 */
package com.lanrera.zxbook.book.list.row;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class ThreeRowHorizontalScrollItemViewHolder extends ArchViewHolder {

    private OneBookPopularityListViewHolder topHolder;
    private OneBookPopularityListViewHolder middleHolder;
    private OneBookPopularityListViewHolder bottomHolder;

    public ThreeRowHorizontalScrollItemViewHolder(View itemView) {
        super(itemView);
        topHolder = new OneBookPopularityListViewHolder(itemView.findViewById(R.id.item1));
        middleHolder = new OneBookPopularityListViewHolder(itemView.findViewById(R.id.item2));
        bottomHolder = new OneBookPopularityListViewHolder(itemView.findViewById(R.id.item3));
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((ThreeRowHorizontalScrollItem) baseItem, position);
    }

    protected void bind(ThreeRowHorizontalScrollItem item, int position) {
        item.moduleInfo.exposed();
        // All three children get this entry's position, and each book must be non-null.
        topHolder.bind(item.topBook, position);
        middleHolder.bind(item.middleBook, position);
        bottomHolder.bind(item.bottomBook, position);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        topHolder.onViewRecycled();
        middleHolder.onViewRecycled();
        bottomHolder.onViewRecycled();
    }
}
