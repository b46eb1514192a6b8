/*
 * Base holder that binds one BaseItem type and forwards user actions to the ArchClickListener
 * given by ArchAdapter at creation. Subclasses implement onBind and call onClick with an Action;
 * onViewRecycled is an empty hook called when the adapter recycles the holder.
 */
package com.lanrera.zxbook.base.arch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.logger.Logger;

public abstract class ArchViewHolder<ITEM extends BaseItem> extends RecyclerView.ViewHolder {
    private ArchAdapter adapter;
    private ArchClickListener clickListener;

    public ArchViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Package-private so only adapters in this package attach the holder.
     */
    void setAdapter(ArchAdapter adapter) {
        this.adapter = adapter;
    }

    public ArchAdapter getAdapter() {
        return adapter;
    }

    public void setArchClickListener(ArchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ArchClickListener getArchClickListener() {
        return clickListener;
    }

    protected abstract void onBind(ITEM item, int position);

    public final void onClick(ArchClickListener.Action action, ITEM item, int position) {
        ArchClickListener listener = clickListener;
        // Read once into a local so the check and the call use the same listener; with none set
        // the event is dropped and a warning logged.
        if (listener != null) {
            listener.onClick(action, item, position);
        } else {
            Logger.w("mArchClickListener == null");
        }
    }

    public void onViewRecycled() {

    }

    /**
     * Searches only inside this row's view, with the result cast to the caller's expected type.
     */
    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
