/*
 * Looks up the holder's cover and name views by id when constructed and clears them on unbind.
 * findRequiredViewAsType fails if a view is missing or has the wrong type.
 */
package com.lanrera.zxbook.book.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class ListItemViewHolder_ViewBinding implements Unbinder {
    private ListItemViewHolder target;

    public ListItemViewHolder_ViewBinding(ListItemViewHolder target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        ListItemViewHolder target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cover = null;
        target.tvName = null;
    }
}
