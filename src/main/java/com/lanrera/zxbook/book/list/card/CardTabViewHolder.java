/*
 * Shows a tab title with its selected state, and reports taps to the owning adapter's click
 * listener as ACTION_ITEM_CLICK, with the tab and its position.
 */
package com.lanrera.zxbook.book.list.card;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class CardTabViewHolder extends ArchViewHolder {
    private final TextView titleView;

    public CardTabViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_tab_name);
    }

    @Override
    protected void onBind(BaseItem data, final int position) {
        bindTab((CardTab) data, position);
    }

    protected void bindTab(final CardTab tab, final int position) {
        titleView.setText(tab.title);
        // The view's selected state is what switches the title's appearance, so unselected tabs
        // must be cleared here too.
        titleView.setSelected(tab.selected);
        // A new listener is attached on every bind, so the tab and position it reports are always
        // those of the latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardTabViewHolder.this.onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, tab, position);
            }
        });
    }
}
