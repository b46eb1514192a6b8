/*
 * Binds and releases the three text views of HotWordViewHolder. The constructor looks each one up
 * by id in the row view and stores it in the holder's field, and unbind nulls those fields and the
 * holder reference.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class HotWordViewHolder_ViewBinding implements Unbinder {
    private HotWordViewHolder holder;

    public HotWordViewHolder_ViewBinding(HotWordViewHolder holder, View source) {
        this.holder = holder;
        // findRequiredViewAsType throws if the id is absent or the view is not a TextView, and
        // names the field in its message.
        holder.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
        holder.tvRankNum = Utils.findRequiredViewAsType(source, R.id.tv_rank_number, "field 'tvRankNum'", TextView.class);
        holder.tvReadCount = Utils.findRequiredViewAsType(source, R.id.tv_read_count, "field 'tvReadCount'", TextView.class);
    }

    @Override
    public void unbind() {
        HotWordViewHolder binding = holder;
        // A second unbind finds holder already null and throws.
        if(binding == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        holder = null;
        binding.tvWord = null;
        binding.tvRankNum = null;
        binding.tvReadCount = null;
    }
}
