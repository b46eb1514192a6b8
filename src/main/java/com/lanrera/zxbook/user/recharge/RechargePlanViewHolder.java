/*
 * Renders one recharge plan cell and reports taps on it. The cell shows price, coins, an optional
 * gift line and an optional tip. Its colours and background follow the item's selected and special
 * flags. Taps go to the shared click listener as ITEM_RECHARGE_PLAN with the item and its
 * position.
 */
package com.lanrera.zxbook.user.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Locale;

public class RechargePlanViewHolder extends ArchViewHolder {

    @BindView(R.id.recharge_item_container)
    View mRechargeItemContainer;
    @BindView(R.id.recharge_amount)
    TextView mRechargeAmount;
    @BindView(R.id.credit_amount)
    TextView mCreditAmount;
    @BindView(R.id.credit_gift_amount)
    TextView mCreditGiftAmount;
    @BindView(R.id.tv_recharge_tip)
    TextView mTvRechargeTip;

    private final View itemView;

    @Override
    protected void onBind(BaseItem item, int pos) {
        bindItem((RechargePlanItem) item, pos);
    }

    public RechargePlanViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.itemView = itemView;
    }

    /**
     * Every field is set on each bind, including visibility in both branches, so a recycled cell
     * keeps nothing from the plan it showed before.
     */
    protected void bindItem(RechargePlanItem item, int pos) {
        mRechargeItemContainer.setBackgroundResource(item.special ?
                R.drawable.zx_bg_recharge_item_first : R.drawable.zx_bg_recharge_item_normal);
        // Integer division drops the fraction, so a price of 650 is shown as "6元".
        mRechargeAmount.setText(String.format(Locale.CHINA, "%d元", item.price / 100));
        mRechargeAmount.setTextColor(ResourceUtil.getColor2(item.selected ?
                R.color.zx_color_white_100 : R.color.zx_color_red_100));
        mCreditAmount.setText(String.format(Locale.CHINA, "%d书币", item.coins));
        mCreditAmount.setTextColor(ResourceUtil.getColor2(item.selected ?
                R.color.zx_color_white_100 : R.color.zx_color_black_40));
        if (item.gift > 0) {
            mCreditGiftAmount.setVisibility(View.VISIBLE);
            mCreditGiftAmount.setText(String.format(Locale.CHINA, "赠%d书币", item.gift));
            mCreditGiftAmount.setTextColor(ResourceUtil.getColor2(item.selected ?
                    R.color.zx_color_white_100 : R.color.zx_color_black_40));
            // Only special plans get the gift badge background; for other plans it is cleared to
            // null.
            mCreditGiftAmount.setBackground(item.special ?
                    mCreditGiftAmount.getContext().getResources().getDrawable(R.drawable.zx_bg_first_recharge_credit_gift) : null);
            mCreditGiftAmount.setSelected(item.selected);
        } else {
            mCreditGiftAmount.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(item.giftTip)) {
            mTvRechargeTip.setVisibility(View.GONE);
        } else {
            mTvRechargeTip.setVisibility(View.VISIBLE);
            mTvRechargeTip.setText(item.giftTip);
        }

        mRechargeItemContainer.setSelected(item.selected);
        // The listener is replaced on every bind, so it always captures the current item and
        // position.
        itemView.setOnClickListener(v -> onItemClick(item, pos, v));
    }

    private void onItemClick(RechargePlanItem item, int pos, View view) {
        onClick(ArchClickListener.Action.ITEM_RECHARGE_PLAN, item, pos);
    }
}
