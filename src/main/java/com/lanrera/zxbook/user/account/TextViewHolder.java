/*
 * Shows a TextItem's string in tv_text and forwards row taps to the holder's click handling.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class TextViewHolder extends ArchViewHolder {
    private TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_text);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((TextItem) item, position);
    }

    protected void bindItem(TextItem item, int position) {
        textView.setText(item.text);
        // The listener is replaced on each bind, so a recycled holder reports its current item and
        // position.
        itemView.setOnClickListener(v -> onItemClicked(item, position, v));

    }

    private void onItemClicked(TextItem item, int position, View v) {
        // Every row sends the same CHARGE_TO_DEFAULT action; only the item and position tell rows
        // apart.
        onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
    }
}
