/*
 * Binds the add row by putting one click listener on the whole row, which reports the
 * CHARGE_TO_BOOK_SHELF_GROUP_ITEM_ADD action with the item and its position through the inherited
 * onClick.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class AddListViewHolder extends ArchViewHolder {

    public AddListViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast throws ClassCastException if the adapter binds any other item type to this
        // holder.
        AddListItem addListItem = (AddListItem) item;
        bindClickListener(addListItem, position);
    }

    private void onItemClick(AddListItem item, int position, View v) {
        onClick(ArchClickListener.Action.CHARGE_TO_BOOK_SHELF_GROUP_ITEM_ADD, item, position);
    }

    protected void bindClickListener(AddListItem item, int position) {
        // Each bind replaces the previous listener, so the position it reports is always the one
        // from the latest bind.
        itemView.setOnClickListener(v -> {
            onItemClick(item, position, v);
        });
    }
}
