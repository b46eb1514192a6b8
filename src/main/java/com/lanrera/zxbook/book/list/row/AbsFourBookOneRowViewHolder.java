/*
 * Shows up to four books side by side in one row by driving four ImageNameViewHolder instances
 * built over the item1 to item4 child views. The adapter does not manage these child holders, so
 * this holder forwards binding, recycling and the compact setting to them. Each child registers
 * its own click listener, so a tap on a cell goes straight to that cell.
 */
package com.lanrera.zxbook.book.list.row;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFourBookOneRowViewHolder<T extends FourBookOneRow> extends ArchViewHolder {

    private List<ImageNameViewHolder> itemHolders = new ArrayList<>();

    public AbsFourBookOneRowViewHolder(View itemView) {
        super(itemView);
        itemHolders.add(new ImageNameViewHolder(itemView.findViewById(R.id.item1)));
        itemHolders.add(new ImageNameViewHolder(itemView.findViewById(R.id.item2)));
        itemHolders.add(new ImageNameViewHolder(itemView.findViewById(R.id.item3)));
        itemHolders.add(new ImageNameViewHolder(itemView.findViewById(R.id.item4)));
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        // Unchecked cast: the adapter must pass an item of the subclass's type T.
        bindRow((T) baseItem, position);
    }

    /**
     * moduleInfo may be null and is checked first. bookList may hold fewer than four books; the
     * extra cells are hidden. Books beyond the fourth are not shown.
     */
    protected void bindRow(T item, int position) {
        if (item.moduleInfo != null){
            item.moduleInfo.exposed();
        }
        // Each cell gets its index within the row, not the adapter position. With two books, cells
        // 0 and 1 are bound and cells 2 and 3 are hidden.
        for (int size = item.bookList.size(), i = 0; i < itemHolders.size(); i++) {
            if (i < size) {
                itemHolders.get(i).itemView.setVisibility(View.VISIBLE);
                itemHolders.get(i).bind(item.bookList.get(i), i);
            } else {
                // INVISIBLE rather than GONE keeps the empty cells' space, so the shown cells stay
                // in place.
                itemHolders.get(i).itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        for (ImageNameViewHolder viewHolder : itemHolders) {
            viewHolder.onViewRecycled();
        }
    }

    protected void setCompact(boolean isCompact) {
        for (ImageNameViewHolder itemHolder : itemHolders) {
            itemHolder.setCompact(isCompact);
        }
    }
}
