/*
 * Shows a grid module as one horizontal row of entries whose count follows the bound data. Holders
 * are built for the layout's five items, and each bind then adds or removes entry views so the
 * holder list matches the number of entries. Added entries each get a weighted spacer in front, so
 * item k sits at child index 2k with a spacer before every later item. removeItem relies on that
 * layout. Recycling is passed on to every current entry holder.
 */
package com.lanrera.zxbook.book.list.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class GridViewHolder extends ArchViewHolder {
    private LinearLayout container;
    /**
     * Holders are kept in the same order as their views in the container, so list index k matches
     * child index 2k.
     */
    private List<GridItemViewHolder> itemHolders = new ArrayList<>();

    public GridViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        itemHolders.add(new GridItemViewHolder(itemView.findViewById(R.id.item1)));
        itemHolders.add(new GridItemViewHolder(itemView.findViewById(R.id.item2)));
        itemHolders.add(new GridItemViewHolder(itemView.findViewById(R.id.item3)));
        itemHolders.add(new GridItemViewHolder(itemView.findViewById(R.id.item4)));
        itemHolders.add(new GridItemViewHolder(itemView.findViewById(R.id.item5)));
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindGrid((Grid) data, position);
    }

    protected void bindGrid(Grid grid, int position) {
        grid.moduleInfo.exposed();
        int showItemCount = grid.gridItems.size();
        int maxItemCount = itemHolders.size();
        // Example: seven entries with five holders add two more. Three entries with five holders
        // remove holders 4 and then 3.
        if (showItemCount > maxItemCount) {
            //add
            for (int i = maxItemCount; i < showItemCount; i++) {
                addItem();
            }

        } else if (showItemCount < maxItemCount) {
            //remove
            for (int i = maxItemCount - 1; i >= showItemCount; i--) {
                removeItem(i);
            }
        }
        for (int i = 0; i < showItemCount; i++) {
            GridItemViewHolder item = itemHolders.get(i);
            GridItem data = grid.gridItems.get(i);
            // The module's sign-in state overwrites each entry's flag before that entry is bound.
            data.hasSignToday = grid.hasSignToday;
            item.bindGridItem(data, i);
        }
    }

    /**
     * Removes the holder, then its view at child index 2×index, then the spacer just before it.
     * Example: index 4 with nine children removes child 8, then child 7. Index 0 removes child 0
     * and skips the spacer step, since there is no child at −1.
     */
    private void removeItem(int index) {
        itemHolders.remove(index);
        int childCount = container.getChildCount();
        int position = index * 2;
        if (position < childCount) {
            container.removeViewAt(position);
        }
        position = position - 1;
        // childCount was read before the first removal; the spacer sits below the removed item, so
        // its index is still valid.
        if (position >= 0 && position < childCount) {
            container.removeViewAt(position);
        }
    }

    private void addItem() {
        // space
        View space = new View(container.getContext());
        // Width 0 with weight 1 lets the spacers share the spare width equally, spreading the
        // entries evenly across the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        container.addView(space, params);
        // Inflating with the container as parent but without attaching gives the item the
        // container's layout params; the addView just after it does the attaching.
        View child = LayoutInflater.from(container.getContext()).inflate(R.layout.zx_book_list_grid_item, container, false);
        container.addView(child);
        GridItemViewHolder holder = new GridItemViewHolder(child);
        itemHolders.add(holder);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Only current holders are recycled; holders dropped by removeItem are no longer in the
        // list.
        for (GridItemViewHolder holder : itemHolders) {
            holder.onViewRecycled();
        }
    }
}
