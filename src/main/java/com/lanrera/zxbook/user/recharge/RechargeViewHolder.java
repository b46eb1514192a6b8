/*
 * Draws one recharge method row with an icon, a title, a not-installed hint and a selected mark. A
 * tap is reported to the holder's click handling as CHARGE_TO_DEFAULT, together with the item and
 * its position. onBind casts the generic item, so this holder must be paired only with
 * RechargeItem.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;

public class RechargeViewHolder extends ArchViewHolder {

    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_selected)
    TextView tvSelected;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    public RechargeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((RechargeItem) item, position);
    }


    protected void bindItem(final RechargeItem item, final int position) {
        // -1 means the item has no icon resource, so loading is skipped.
        if (item.icon != -1) {
            ImageUtils.loadResource(ivIcon, item.icon, 2);
        }
        tvTitle.setText(item.title);
        // Installed items get an empty hint, so a reused row clears any text set for an earlier
        // item.
        tvHint.setText(item.installed ? "" : "未安装");
        // checked is shown only through the selected state of tvSelected.
        tvSelected.setSelected(item.checked);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
