/*
 * Butter Knife binding for RankTitleViewHolder. It assigns the title TextView and the selection
 * view by id when constructed, and clears both fields and the target when unbound.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RankTitleViewHolder_ViewBinding implements Unbinder {
    private RankTitleViewHolder target;

    public RankTitleViewHolder_ViewBinding(RankTitleViewHolder target, View source) {
        this.target = target;

        target.rankTitle = Utils.findRequiredViewAsType(source, R.id.rank_title, "field 'rankTitle'", TextView.class);
        // A plain View is looked up without a type check because the field is declared as View.
        target.rankSelected = Utils.findRequiredView(source, R.id.rank_selected, "field 'rankSelected'");
    }

    @Override
    public void unbind() {
        RankTitleViewHolder target = this.target;
        // Unbinding twice throws because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rankTitle = null;
        target.rankSelected = null;
    }
}
