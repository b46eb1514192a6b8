/*
 * Connects the view holder's six view fields to views found by id in the row, and clears them
 * again on unbind. Each lookup throws if the id is missing or the view has another type, naming
 * the field in the message.
 */
package com.lanrera.zxbook.user.purchase;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class PurchasedBookViewHolder_ViewBinding implements Unbinder {
    private PurchasedBookViewHolder target;

    public PurchasedBookViewHolder_ViewBinding(PurchasedBookViewHolder target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPurchased = Utils.findRequiredViewAsType(source, R.id.tv_purchased, "field 'tvPurchased'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvBookDetail = Utils.findRequiredViewAsType(source, R.id.tv_book_detail, "field 'tvBookDetail'", TextView.class);
        target.tvPurchaseDetail = Utils.findRequiredViewAsType(source, R.id.tv_purchase_detail, "field 'tvPurchaseDetail'", TextView.class);
    }

    @Override
    public void unbind() {
        PurchasedBookViewHolder target = this.target;
        // unbind may run only once; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference to the holder is dropped before its fields are cleared.
        this.target = null;

        target.cover = null;
        target.tvName = null;
        target.tvPurchased = null;
        target.tvAuthor = null;
        target.tvBookDetail = null;
        target.tvPurchaseDetail = null;
    }
}
