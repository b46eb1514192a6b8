/*
 * Draws an AutoBuyItem as a title and a switch image. A tap on the switch is forwarded to the
 * adapter's click listener as a CHARGE_TO_DEFAULT action, together with the item and its position.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class AutoBuyViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    ImageView btnSwitch;

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast throws ClassCastException if any other item type is bound to this holder.
        bindAutoBuyItem((AutoBuyItem) item, position);
    }

    public AutoBuyViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

    protected void bindAutoBuyItem(AutoBuyItem item, int position) {
        tvTitle.setText(item.bookName);
        btnSwitch.setSelected(item.checked);
        // The listener is set again on every bind because holders are reused across rows. It
        // captures the item and position from this bind.
        btnSwitch.setOnClickListener(view -> onSwitchClick(item, position, view));
    }

    private void onSwitchClick(AutoBuyItem item, int position, View view) {
        onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
    }
}
