/*
 * Draws one NotificationItem row with the book name and a CheckBox. For an enabled item, a tap on
 * either the row or the box flips the item's checked flag, sets the box to match and reports the
 * item and index to the list's click listener. For a disabled item, the box is greyed out and
 * shown unchecked, and all tap handling is removed.
 */
package com.lanrera.zxbook.user.setting.record;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.user.setting.NotificationItem;

public class NotificationViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    CheckBox btnSwitch;

    @Override
    protected void onBind(BaseItem baseItem, int index) {
        NotificationItem d = (NotificationItem) baseItem;
        bindItem(d, index);
    }

    public NotificationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(NotificationItem item, int index) {
        tvTitle.setText(item.bookName);

        // Only enabled rows get click handlers; disabled rows have their click listeners cleared.
        if (item.enable) {
            btnSwitch.setEnabled(true);
            // The box is set before the click listeners are attached, and setChecked does not fire
            // click listeners, so binding never reports a change.
            btnSwitch.setChecked(item.checked);

            itemView.setOnClickListener(v -> onItemClick(item, index, v));
            btnSwitch.setOnClickListener(v -> onSwitchClick(item, index, v));
        } else {
            btnSwitch.setOnCheckedChangeListener(null);
            itemView.setOnClickListener(null);
            btnSwitch.setOnClickListener(null);
            btnSwitch.setEnabled(false);
            // The box shows unchecked whatever item.checked holds; the item itself is not changed.
            btnSwitch.setChecked(false);
        }
    }

    private void onItemClick(final NotificationItem item, int index, View view) {
        // The new state is taken from the item and then pushed to the box, so the item stays the
        // source of truth.
        item.checked = !item.checked;
        btnSwitch.setChecked(item.checked);
        onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, index);
    }

    /**
     * A CheckBox toggles itself before its click listener runs. Setting the box from the flipped
     * item.checked leaves both agreeing, for example false to true in each.
     */
    private void onSwitchClick(final NotificationItem item, int index, View view) {
        item.checked = !item.checked;
        btnSwitch.setChecked(item.checked);
        onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, index);
    }
}
