/*
 * Fills the ranking holder's five view fields from the row view and clears them again on unbind.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreRankListViewHolder_ViewBinding implements Unbinder {
    private BookStoreRankListViewHolder target;

    public BookStoreRankListViewHolder_ViewBinding(BookStoreRankListViewHolder target, View source) {
        this.target = target;

        // All five views are required; a missing id or a view of the wrong type stops binding with
        // an exception, so the row layout must provide each of them.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", StrokeImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", TextView.class);
    }

    @Override
    public void unbind() {
        BookStoreRankListViewHolder target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbinding, the holder's view fields are null and must not be used until the holder
        // is bound again.
        target.cover = null;
        target.tvName = null;
        target.tvAuthor = null;
        target.tvDesc = null;
        target.tvRank = null;
    }
}
