/*
 * Holds a list of BaseItem objects and lets ItemRegistry map each item's class to a view type and
 * create the matching ArchViewHolder. Each new holder is given this adapter and the current click
 * listener, and binding passes the item at that position to the holder's onBind and then to an
 * optional ViewHolderBinder. The add, remove and replace methods only change the list and do not
 * call any notify method, so callers must notify the RecyclerView themselves.
 */
package com.lanrera.zxbook.base.arch;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArchAdapter extends RecyclerView.Adapter {
    private List<BaseItem> items = new ArrayList<>();
    private ArchClickListener clickListener;
    private ViewHolderBinder onBindViewHolderListener;
    private List<Integer> pendingPositions = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder in this adapter must be an ArchViewHolder, or this cast fails.
        bindArchViewHolder((ArchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArchViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ArchViewHolder) holder);
    }

    public void setArchClickListener(ArchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean addItem(BaseItem item) {
        return items.add(item);
    }

    public boolean removeItem(BaseItem item) {
        return items.remove(item);
    }

    public int indexOfItem(BaseItem item) {
        return items.indexOf(item);
    }

    public boolean addItems(Collection<? extends BaseItem> items) {
        return this.items.addAll(items);
    }

    /**
     * The list is cleared even when the new collection is empty; the return value is then false
     * from addAll.
     */
    public boolean replaceItems(Collection<? extends BaseItem> items) {
        this.items.clear();
        return this.items.addAll(items);
    }

    /**
     * Returns the live backing list, so changes through it are seen by the adapter.
     */
    public List<BaseItem> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    public BaseItem getItem(int position) {
        return items.get(position);
    }

    public void addItemAt(int index, BaseItem item) {
        items.add(index, item);
    }

    public ArchViewHolder createArchViewHolder(ViewGroup parent, int viewType) {
        ArchViewHolder viewHolder = ItemRegistry.getInstance().createViewHolder(parent, viewType);
        // The listener is copied at creation time, so holders made before a later
        // setArchClickListener call keep the old one.
        viewHolder.setAdapter(this);
        viewHolder.setArchClickListener(clickListener);
        return viewHolder;
    }

    public void bindArchViewHolder(ArchViewHolder holder, int position) {
        // The item's own onBind runs first; the extra binder then sees a holder that already shows
        // the item.
        holder.onBind(items.get(position), position);
        if (onBindViewHolderListener != null) {
            onBindViewHolderListener.bindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the item's class, so two items of the same class always
        // share a type and a holder kind.
        Class clazz = items.get(position).getClass();
        return ItemRegistry.getInstance().getItemType(clazz);
    }

    public void recycleViewHolder(ArchViewHolder holder) {
        // Runs the base recycling first, then the holder's own cleanup hook.
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    public void setOnBindViewHolderListener(ViewHolderBinder binder) {
        this.onBindViewHolderListener = binder;
    }

}
