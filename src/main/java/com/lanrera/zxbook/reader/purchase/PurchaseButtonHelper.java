/*
 * Chooses the purchase button's text by comparing the balance with what the purchase demands, and
 * shows the recharge tip only while the balance falls short.
 */
package com.lanrera.zxbook.reader.purchase;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;

/**
 * Sets the purchase button's word from the price and the balance: buy when the balance covers it,
 * recharge otherwise (with the recharge tip shown).
 */
public class PurchaseButtonHelper {
    final TextView mButton;
    private final View rechargeTip;
    /**
     * Recharge-and-buy until a caller sets another word; it is shown only while the balance does
     * not cover the demand.
     */
    private int buyTextRes = R.string.zx_recharge_and_buy;

    public PurchaseButtonHelper(TextView button, View rechargeTip) {
        this.mButton = button;
        this.rechargeTip = rechargeTip;
    }

    /**
     * The word shown when the balance does not cover the price.
     */
    public void setBuyTextRes(int buyTextRes) {
        this.buyTextRes = buyTextRes;
    }

    public void updateButton(int price, int balance, long uid, ExclusiveWelfare welfare, PricedBook chapter, TextView buyHint) {
        // A coupon welfare is paid with the coupon amount, not the chapter price.
        int demand = welfare != null && welfare.couponsBean != null
                && PurchaseViewHelper.getWelfareTypeCode(welfare) == 3 ? welfare.couponsBean.amount : price;
        // A negative balance never counts as enough, even against a demand of zero.
        boolean enough = balance >= 0 && balance >= demand;
        mButton.setText(enough ? R.string.zx_buy_this_chapter : buyTextRes);
        if (rechargeTip != null) {
            rechargeTip.setVisibility(enough ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The download page's buy button: "download" when the selection is free, "recharge and buy"
     * while the balance is short of the price, "buy chapters" otherwise.
     */
    public void updateState(boolean free, int price, long balance, long chapterId) {
        if (free) {
            mButton.setText(R.string.zx_download);
        } else {
            // A balance equal to the price is enough: balance 100 and price 100 give buy chapters.
            mButton.setText(balance < price ? R.string.zx_recharge_and_buy : R.string.zx_buy_chapters);
        }
    }
}
