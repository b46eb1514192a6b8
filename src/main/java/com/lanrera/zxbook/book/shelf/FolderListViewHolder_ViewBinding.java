/*
 * Connects FolderListViewHolder's three view fields to views in the item layout, and later
 * disconnects them. The constructor looks up each view by id in source and assigns it straight
 * into the holder's fields. unbind sets those fields back to null.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FolderListViewHolder_ViewBinding implements Unbinder {
    private FolderListViewHolder target;

    public FolderListViewHolder_ViewBinding(FolderListViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
        target.mFolderBookView = Utils.findRequiredViewAsType(source, R.id.group_book_view, "field 'mFolderBookView'", FolderBookView.class);
    }

    @Override
    public void unbind() {
        FolderListViewHolder target = this.target;
        // A second unbind on the same binding throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvSelected = null;
        target.mFolderBookView = null;
    }
}
