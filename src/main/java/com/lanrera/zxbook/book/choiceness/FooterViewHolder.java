/*
 * Binds a FooterItem to one TextView, which is looked up once in the constructor. Each bind shows
 * either the item's own text or a string resource.
 */
package com.lanrera.zxbook.book.choiceness;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;

public class FooterViewHolder extends ArchViewHolder<FooterItem> {
    private final TextView textView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_footer);
    }

    @Override
    protected void onBind(FooterItem item, int position) {
        // TextUtils.isEmpty covers both null and "", so an empty text also falls back to the
        // resource instead of showing a blank line.
        if (TextUtils.isEmpty(item.text)) {
            textView.setText(R.string.zx_footer_end);
        } else {
            textView.setText(item.text);
        }
    }
}
