package com.lanrera.zxbook.user.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * Shows a UserCoinItem and reports a tap as COMMON_ITEM_CLICK.
 */
public class UserCoinItemHolder extends ArchViewHolder {
    TextView coinsView;
    TextView rechargeDiscountView;
    TextView expireCoinsView;

    public UserCoinItemHolder(View itemView) {
        super(itemView);
        coinsView = (TextView) findViewById(R.id.tv_coins);
        rechargeDiscountView = (TextView) findViewById(R.id.tv_recharge_discount);
        expireCoinsView = (TextView) findViewById(R.id.tv_expire_coins);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((UserCoinItem) item, position);
    }

    protected void bindItem(final UserCoinItem item, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArchClickListener().onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position);
            }
        });

        // Shown as a plain decimal number with no grouping.
        coinsView.setText(String.valueOf(item.totalCoins));

        // A null discount is shown as empty text.
        rechargeDiscountView.setText(item.rechargeDiscount);
        // expireCoinsView is hidden when the discount is empty and made visible again
        // otherwise, so a recycled holder does not keep the state of an earlier bind.
        if (TextUtils.isEmpty(item.rechargeDiscount)) {
            expireCoinsView.setVisibility(View.GONE);
        } else {
            expireCoinsView.setVisibility(View.VISIBLE);
            expireCoinsView.setText(item.rechargeDiscount);
        }
    }

}
