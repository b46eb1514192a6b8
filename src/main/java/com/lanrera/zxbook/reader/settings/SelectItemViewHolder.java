/*
 * Binds one selectable settings row. The adapter calls onBind, which casts the generic item to
 * SelectItem and passes it to bindItem. bindItem sets the label, takes the text color and radio
 * drawable from the current reader theme, and mirrors the item's selected flag on the indicator.
 * Taps anywhere on the row go to the item's own listener.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class SelectItemViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.iv_selected)
    ImageView ivSelected;

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast throws ClassCastException if any other item type is bound to this holder.
        bindItem((SelectItem) item, position);
    }

    public SelectItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(SelectItem item, int position) {
        tvText.setText(item.getText());
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        tvText.setTextColor(theme.getBorderAlpha102());
        // The drawable is set again on every bind, so a theme change shows up the next time the
        // row is rebound.
        ivSelected.setBackground(theme.getRadioSelectedDrawable());
        ivSelected.setSelected(item.isSelected());

        itemView.setOnClickListener(item.getListener());
    }
}
