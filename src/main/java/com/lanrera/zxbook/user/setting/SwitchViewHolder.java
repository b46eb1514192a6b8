/*
 * Draws one SettingSwitchItem row as a title and a Switch. Each bind sets the switch to the item's
 * checked value while no listener is attached. It then attaches a listener that writes the new
 * state back into the item and reports the item and row index to the list's click listener. The
 * item therefore always holds the switch's latest state.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class SwitchViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    Switch btnSwitch;

    @Override
    protected void onBind(BaseItem baseItem, int index) {
        SettingSwitchItem d = (SettingSwitchItem) baseItem;
        bindItem(d, index);
    }

    public SwitchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(SettingSwitchItem item, int index) {
        tvTitle.setText(item.title);
        // The listener left from the last bound item is cleared before setChecked, so it does not
        // receive this change.
        btnSwitch.setOnCheckedChangeListener(null);
        btnSwitch.setChecked(item.checked);

        // This listener captures the item and index of this bind only. A later bind replaces it,
        // so a toggle always updates the row currently shown.
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is updated before onClick, so the handler already sees the new checked
                // value.
                item.checked = isChecked;
                onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, index);
            }
        });
    }
}
