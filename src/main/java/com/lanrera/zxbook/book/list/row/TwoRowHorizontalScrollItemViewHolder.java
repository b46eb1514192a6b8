/*
 * Binds one column of the two-row strip by passing its top and bottom books to two
 * ImageNameViewHolders built over the item1 and item2 sub-views.
 */
package com.lanrera.zxbook.book.list.row;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class TwoRowHorizontalScrollItemViewHolder extends ArchViewHolder {
    private ImageNameViewHolder topViewHolder;
    private ImageNameViewHolder bottomViewHolder;

    public TwoRowHorizontalScrollItemViewHolder(View itemView) {
        super(itemView);
        topViewHolder = new ImageNameViewHolder(itemView.findViewById(R.id.item1));
        bottomViewHolder = new ImageNameViewHolder(itemView.findViewById(R.id.item2));
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((TwoRowHorizontalScrollItem)item, position);
    }

    protected void bindItem(TwoRowHorizontalScrollItem twoRowHorizontalScrollItem, int position) {
        // moduleInfo is used without a null check, so each column must carry one.
        twoRowHorizontalScrollItem.moduleInfo.exposed();
        topViewHolder.bind(twoRowHorizontalScrollItem.topBook, position);
        bottomViewHolder.bind(twoRowHorizontalScrollItem.bottomBook, position);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // The child holders are made here rather than by an adapter, so recycling is passed on to
        // them explicitly.
        topViewHolder.onViewRecycled();
        bottomViewHolder.onViewRecycled();
    }

}
