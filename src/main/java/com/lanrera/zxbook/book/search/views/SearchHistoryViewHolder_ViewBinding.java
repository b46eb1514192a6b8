/*
 * Binds the LabelLayout of SearchHistoryViewHolder by id in the constructor and throws if the view
 * is missing or of another type. unbind clears that field and the holder reference, and throws if
 * called a second time.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.LabelLayout;

public class SearchHistoryViewHolder_ViewBinding implements Unbinder {
    private SearchHistoryViewHolder holder;

    public SearchHistoryViewHolder_ViewBinding(SearchHistoryViewHolder holder, View source) {
        this.holder = holder;
        holder.labelLayout = Utils.findRequiredViewAsType(source, R.id.label_layout, "field 'labelLayout'", LabelLayout.class);
    }

    @Override
    public void unbind() {
        SearchHistoryViewHolder binding = holder;
        if(binding == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        holder = null;
        binding.labelLayout = null;
    }
}
