/*
 * Shows the offer's chapter count, discount and discounted price, then the balance; the buy
 * button's text and its action follow the same balance check. updateBalance stores the balance in
 * the confirm data first, so a value set before the dialog is created is shown once onCreate runs.
 */
package com.lanrera.zxbook.reader.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;

/**
 * Confirms the recommended discount offer (the next chapters at a discount): buys it when the
 * balance covers the price, otherwise sends the user to recharge; updateBalance refreshes it after
 * a recharge.
 */
public class PurchaseViewConfirmDialog extends Dialog {
    private final PurchaseConfirmData confirmData;
    private final PurchaseChapterView.ChapterBuyListener listener;
    private TextView balanceView;
    private Button buyButton;

    public PurchaseViewConfirmDialog(Activity activity, PurchaseConfirmData confirmData,
                                     PurchaseChapterView.ChapterBuyListener listener) {
        super(activity);
        this.confirmData = confirmData;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_dialog_purchase_confirm);
        TextView titleView = findViewById(R.id.tv_confirm_title);
        TextView priceView = findViewById(R.id.tv_confirm_price);
        balanceView = findViewById(R.id.tv_confirm_balance);
        buyButton = findViewById(R.id.btn_confirm_buy);
        // StringUtil.discountRate2Str turns the discount rate into text before it fills the title.
        titleView.setText(getContext().getString(R.string.zx_purchase_confirm_title,
                confirmData.getChapterCount(), StringUtil.discountRate2Str(confirmData.getDiscountRate())));
        priceView.setText(getContext().getString(R.string.zx_purchase_confirm_price, confirmData.c()));
        buyButton.setOnClickListener(v -> onBuyClick());
        // Draws the balance and the button text from the balance the data already holds.
        updateBalance(confirmData.getBalance());
    }

    public void updateBalance(int balance) {
        confirmData.setBalance(balance);
        // The views are null until onCreate runs; the balance stays stored and is shown then.
        if (balanceView == null) {
            return;
        }
        balanceView.setText(getContext().getString(R.string.zx_purchase_confirm_balance, balance));
        buyButton.setText(isBalanceEnough() ? R.string.zx_discount_buy : R.string.zx_recharge_and_buy);
    }

    private boolean isBalanceEnough() {
        // Example: a balance of 120 against a discounted price of 120 is enough, while 119 sends
        // the tap to recharge.
        return confirmData.getBalance() >= confirmData.c();
    }

    private void onBuyClick() {
        // The dialog closes first in both cases, so the listener acts after it is dismissed.
        dismiss();
        if (isBalanceEnough()) {
            listener.buyRecommendDiscount(confirmData);
        } else {
            listener.onRecharge();
        }
    }
}
