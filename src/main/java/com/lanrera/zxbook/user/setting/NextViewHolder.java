/*
 * Draws a SettingNextItem as a single title row whose text color and clickability follow the
 * item's enable flag. An enabled row forwards taps to the adapter's click listener with the item
 * and its position.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NextViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindSettingItem((SettingNextItem) item, position);
    }

    public NextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindSettingItem(SettingNextItem item, int position) {
        tvTitle.setText(item.title);
        // The disabled branch both greys the text and clears the listener, so a reused holder that
        // last showed an enabled row cannot still send clicks.
        if (item.enable) {
            tvTitle.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_33_100));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The qualified call reaches the holder's onClick, not the anonymous
                    // listener's own onClick(View).
                    NextViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
                }
            });

        } else {
            tvTitle.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_20));
            itemView.setOnClickListener(null);
        }
    }
}
