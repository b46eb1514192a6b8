/*
 * Binds one toggle settings row. onBind casts the generic item to SwitchItem and passes it to
 * bindItem. bindItem sets the themed title and the switch's checked state, then routes every tap
 * on the row to the item's listener. The switch only displays the state; it changes when the row
 * is rebound with a new isChecked value.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class SwitchItemViewHolder extends ArchViewHolder {
    @BindView(R.id.checkbox)
    Switch checkbox;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((SwitchItem) item, position);
    }

    public SwitchItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(SwitchItem item, int position) {
        tvTitle.setText(item.getTitle());
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        tvTitle.setTextColor(theme.getHighlightColor());
        checkbox.setChecked(item.isChecked());
        checkbox.invalidate();
        itemView.setOnClickListener(item.getListener());
        // The switch is made non-clickable so that taps fall through to the row and reach
        // item.getListener(). Otherwise the switch would flip itself and could fall out of step
        // with the item.
        checkbox.setClickable(false);
    }
}
