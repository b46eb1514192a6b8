/*
 * Renders one pay-channel entry as a checkbox labelled with the channel title and checked from its
 * flag. Taps are forwarded as ACTION_ITEM_CLICK, so the activity can update the checked flags and
 * refresh the list.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * 充值方式列表项
 */
public class RechargeSimpleViewHolder extends ArchViewHolder {

    @BindView(R.id.tv_charge_item)
    CheckBox mCheckBox;

    @Override
    protected void onBind(BaseItem item, int pos) {
        bindItem((RechargeItemSimple) item, pos);
    }

    public RechargeSimpleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(RechargeItemSimple item, int pos) {
        RechargeItem rechargeItem = item.mItem;
        mCheckBox.setText(rechargeItem.title);
        // The checked state is always taken from the item, so the refresh after a tap replaces the
        // state the checkbox toggled on its own.
        mCheckBox.setChecked(rechargeItem.checked);
        mCheckBox.setOnClickListener(v -> onItemClick(item, pos, v));
    }

    private void onItemClick(RechargeItemSimple item, int pos, View view) {
        onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, item, pos);
    }
}
