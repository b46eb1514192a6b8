/*
 * Declares the calls a download screen must answer: showing messages and charge info, taking
 * purchase results, redrawing the buy summary, setting selection state, loading and empty states,
 * and closing with a result code.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.disposables.Disposable;

interface DownloadContract {

    interface DownloadView {
        Context getContext();
        void addDisposable(Disposable disposable);
        void showChargeInfo(BookDetailChargeBean chargeInfo);

        void showMessage(String msg, boolean longLength);
        void onPurchaseResult(PurchaseResult result);
        /**
         * Receives the counts, texts, amount, rate and balance figures together so the whole buy
         * summary is redrawn in one call.
         */
        void updateBuyInfo(int buyCount, int selectCount, CharSequence message, String promotion,
                           int totalAmount, int coinCount, int percent, long balance, long balanceNeedCoinTotal);

        void setAllSelected(boolean selected);

        LoadingTransformer.LoadingView getStateView();
        void showEmptyState();
        void finish();
        void setResult(int result);
        void setSelectionEnabled(boolean enabled);
    }

}
