/*
 * Fills the view fields of a ConditionQueryViewHolder by looking up each id in the row view, and
 * clears them again on unbind. Each lookup is required, so a missing id or a view of the wrong
 * type throws at construction instead of leaving a null field.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class ConditionQueryViewHolder_ViewBinding implements Unbinder {
    private ConditionQueryViewHolder target;

    public ConditionQueryViewHolder_ViewBinding(ConditionQueryViewHolder target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvWordCounts = Utils.findRequiredViewAsType(source, R.id.tv_word_counts, "field 'tvWordCounts'", TextView.class);
        // Looked up as a plain View because only its visibility is ever changed.
        target.secondDivider = Utils.findRequiredView(source, R.id.second_divider, "field 'secondDivider'");
    }

    @Override
    public void unbind() {
        ConditionQueryViewHolder target = this.target;
        // A second unbind() call fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before nulling the fields so any repeated call is caught by the check above.
        this.target = null;

        target.cover = null;
        target.tvName = null;
        target.tvAuthor = null;
        target.tvDesc = null;
        target.tvWordCounts = null;
        target.secondDivider = null;
    }
}
