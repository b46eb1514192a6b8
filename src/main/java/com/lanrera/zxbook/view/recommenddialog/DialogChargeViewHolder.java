/*
 * Binds a DialogChargeItem to a row with its name and a check box. A tap anywhere on the row goes
 * to the ArchClickListener as ITEM_RECHARGE_PLAN, with the item and its adapter position.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class DialogChargeViewHolder extends ArchViewHolder {

    /**
     * These lookups are field initializers, which run after super(itemView) returns, so
     * findViewById already has the item view to search.
     */
    TextView titleView = (TextView) findViewById(R.id.title);
    CheckBox statusView = (CheckBox) findViewById(R.id.status);


    public DialogChargeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindItem((DialogChargeItem) data, position);
    }

    protected void bindItem(DialogChargeItem item, int position) {
        titleView.setText(item.mName);
        statusView.setChecked(item.mSelected);
        // The check box is not clickable, so taps go to the row listener instead. Its checked
        // state comes only from item.mSelected, so a new selection shows only after the row is
        // bound again.
        statusView.setClickable(false);
        itemView.setClickable(true);
        itemView.setOnClickListener(v -> onItemClicked(item, position, v));
    }

    private void onItemClicked(DialogChargeItem item, int position, View view) {
        ArchClickListener listener = getArchClickListener();
        // With no listener registered, the tap is ignored.
        if (listener != null) {
            listener.onClick(ArchClickListener.Action.ITEM_RECHARGE_PLAN, item, position);
        }
    }
}
