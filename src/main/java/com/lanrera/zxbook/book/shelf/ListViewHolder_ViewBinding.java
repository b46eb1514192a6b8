/*
 * Connects ListViewHolder's five view fields to views in the item layout and disconnects them
 * again. The constructor assigns each view it finds straight into the holder's package-visible
 * fields. unbind clears the saved target first and then nulls every field, so the holder no longer
 * references the views.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class ListViewHolder_ViewBinding implements Unbinder {
    private ListViewHolder target;

    public ListViewHolder_ViewBinding(ListViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvCoverName = Utils.findRequiredViewAsType(source, R.id.tv_cover_name, "field 'tvCoverName'", TextView.class);
        target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
        target.mBookView = Utils.findRequiredViewAsType(source, R.id.book_view, "field 'mBookView'", BookView.class);
        target.tvLocal = Utils.findRequiredViewAsType(source, R.id.tv_local, "field 'tvLocal'", TextView.class);
    }

    @Override
    public void unbind() {
        ListViewHolder target = this.target;
        // Calling unbind a second time throws, because target is already null after the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvCoverName = null;
        target.tvSelected = null;
        target.mBookView = null;
        target.tvLocal = null;
    }
}
