/*
 * Binds one coin-detail row. It shows the amount followed by a fixed coin label, sets the tip text
 * and a tip colour chosen from the item's style, and shows or hides the row divider. ButterKnife
 * fills the three view fields in the constructor, and the base holder's onBind passes each item to
 * bindCoinsDetail.
 */
package com.lanrera.zxbook.user.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * Description: 书币明细ViewHolder.
 *
 */

public class CoinsDetailViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_coins)
    TextView tvCoins;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.divider)
    View divider;

    public CoinsDetailViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // Rows using this holder must carry a UserCoinDetailItem; any other BaseItem fails the cast.
        bindCoinsDetail((UserCoinDetailItem) item, position);
    }

    protected void bindCoinsDetail(UserCoinDetailItem item, int position) {
        tvCoins.setText(item.amount + " 书币");
        tvTip.setText(item.tip);
        // Only the exact string "red" gives the red tip colour. A null style or any other value
        // gets zx_text_color_black_40, which also resets a recycled row.
        if (TextUtils.equals("red", item.style)) {
            tvTip.setTextColor(ResourceUtil.getColor2(R.color.zx_text_color_red));
        } else {
            tvTip.setTextColor(ResourceUtil.getColor2(R.color.zx_text_color_black_40));
        }
        // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
        divider.setVisibility(item.hideDivider ? View.GONE : View.VISIBLE);
    }
}
