/*
 * Butter Knife binding for RankBookViewHolder. The constructor finds each of the six annotated
 * views by id in the source view and assigns it to the matching field of the holder. unbind nulls
 * those fields and drops the target so the holder no longer holds the views.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RankBookViewHolder_ViewBinding implements Unbinder {
    private RankBookViewHolder target;

    public RankBookViewHolder_ViewBinding(RankBookViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not of
        // the given class; the quoted text names the field in that error.
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvBookName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", ImageView.class);
        target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'mTvTag'", TextView.class);
    }

    @Override
    public void unbind() {
        RankBookViewHolder target = this.target;
        // A second unbind call fails here because the target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCover = null;
        target.tvBookName = null;
        target.tvAuthor = null;
        target.tvDesc = null;
        target.ivRank = null;
        target.mTvTag = null;
    }
}
