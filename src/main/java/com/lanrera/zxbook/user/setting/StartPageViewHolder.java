/*
 * Draws one StartPageItem row with its title and marks the chosen row through the selected state
 * of a TextView. A tap on the row is reported to the list's click listener together with the row's
 * index.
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

public class StartPageViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public StartPageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem baseItem, int index) {
        StartPageItem d = (StartPageItem) baseItem;
        bindItem(d, index);
    }

    protected void bindItem(StartPageItem item, int index) {
        tvTitle.setText(item.title);
        // The mark is the view's selected state, not its text, so binding an unchecked item clears
        // the mark left from an earlier row.
        tvSelected.setSelected(item.checked);

        // The listener is set on every bind and replaces the one from any row this holder showed
        // before, so a tap always reports the current item and index.
        itemView.setOnClickListener(v -> onItemClick(item, index, v));
    }

    private void onItemClick(StartPageItem item, int index, View view) {
        onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, index);
    }
}
