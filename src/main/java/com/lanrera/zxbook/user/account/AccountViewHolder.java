/*
 * Binds an AccountItem into a list row and reports row taps to the arch click listener. It picks
 * the row background from the item's position bits and lets the item fill the icon and coin label.
 * It shows or hides the hint, tip, red point and divider according to content. The constructor
 * looks the views up through ButterKnife, so they exist before onBind runs.
 */
package com.lanrera.zxbook.user.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class AccountViewHolder extends ArchViewHolder {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.red_point)
    View redPoint;

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast requires the item to be an AccountItem; any other BaseItem throws
        // ClassCastException here.
        bindItem((AccountItem) item, position);
    }

    public AccountViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(final AccountItem item, final int position) {
        // pos 0 gives a plain white row; 0b11 rounds all corners, 0b01 only the top, and any
        // remaining value, such as 0b10, only the bottom.
        if (item.getPos() == AccountItem.POS_NORMAL) {
            itemView.setBackgroundResource(R.color.zx_white);
        } else if (item.isTop() && item.isBottom()) {
            itemView.setBackgroundResource(R.drawable.zx_shape_bg_round_8);
        } else if (item.isTop()) {
            itemView.setBackgroundResource(R.drawable.zx_shape_bg_round_top_8);
        } else {
            itemView.setBackgroundResource(R.drawable.zx_shape_bg_round_bottom_8);
        }
        item.setupIcon(ivIcon);

        tvTitle.setText(item.title);

        if (!TextUtils.isEmpty(item.hint)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(item.hint);
        } else {
            tvHint.setVisibility(View.GONE);
        }

        item.setupTips(tvLabel);

        if (!TextUtils.isEmpty(item.tip)) {
            tvTip.setText(item.tip);
            tvTip.setVisibility(View.VISIBLE);
            // The red point is shown only together with a non-empty tip; without a tip it stays
            // hidden even when showRedPoint is set.
            redPoint.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
        } else {
            tvTip.setVisibility(View.GONE);
            redPoint.setVisibility(View.GONE);
        }

        divider.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps report CHARGE_TO_DEFAULT with the item and the position captured at bind
                // time.
                AccountViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
