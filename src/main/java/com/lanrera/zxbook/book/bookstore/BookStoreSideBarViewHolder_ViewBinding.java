/*
 * Binds the side bar holder's label from the row view, failing when the id is missing or is not a
 * TextView, and clears the label on unbind.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookStoreSideBarViewHolder_ViewBinding implements Unbinder {
    private BookStoreSideBarViewHolder target;

    public BookStoreSideBarViewHolder_ViewBinding(BookStoreSideBarViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        BookStoreSideBarViewHolder target = this.target;
        // Calling unbind a second time throws, as the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
    }
}
