package com.lanrera.zxbook.reader.purchase;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;

/**
 * The buy button of a purchase panel: "buy" while the balance covers the price (or a coupon's
 * amount), "recharge and buy" otherwise, with the recharge tip shown only then.
 */
public class PurchaseButtonHelper {
    public final TextView mButton;
    private final TextView rechargeTip;
    private int buyTextRes = R.string.zx_recharge_present;

    public PurchaseButtonHelper(TextView button, TextView rechargeTip) {
        this.mButton = button;
        this.rechargeTip = rechargeTip;
    }

    /**
     * The text the recharge tip shows when the balance is short.
     */
    public void setBuyTextRes(int buyTextRes) {
        this.buyTextRes = buyTextRes;
    }

    /**
     * An unknown balance (-1) or a user not logged in (uid -1) keeps the plain buy text; the click
     * then asks for the login or the balance.
     */
    public void updateButton(int price, int balance, long uid, ExclusiveWelfare welfare, PricedBook chapter, TextView hintView) {
        int needed = welfare != null && welfare.couponsBean != null ? welfare.couponsBean.amount : price;
        boolean shortOfCoins = uid != -1 && balance != -1 && balance < needed;
        mButton.setText(shortOfCoins ? R.string.zx_recharge_and_buy : R.string.zx_buy_this_chapter);
        if (rechargeTip != null) {
            rechargeTip.setText(buyTextRes);
            rechargeTip.setVisibility(shortOfCoins ? View.VISIBLE : View.GONE);
        }
        if (hintView != null) {
            hintView.setVisibility(shortOfCoins ? View.VISIBLE : View.GONE);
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
            mButton.setText(balance < price ? R.string.zx_recharge_and_buy : R.string.zx_buy_chapters);
        }
    }
}
