/*
 * Base for the fragments that the download screen swaps in and out. The activity injects a
 * presenter and a view callback. Each resume refreshes credits through that presenter. Subclasses
 * render the pricing updates and purchase results that the activity forwards to whichever fragment
 * is current.
 */
package com.lanrera.zxbook.book.download;

import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.reader.purchase.PurchaseButtonHelper;
import com.lanrera.zxbook.user.purchase.PurchaseResult;

public abstract class AbsDownloadFragment extends ArchFragment {

    /**
     * Set through setCallback; subclasses use it to ask the hosting screen to switch fragments.
     */
    DownloadContract.DownloadView callback;
    protected DownloadPresenter presenter;
    protected DownloadActivity activity;

    PurchaseButtonHelper purchaseHelper;

    public void setPresenter(DownloadPresenter presenter) {
        this.presenter = presenter;
    }

    public void setCallback(DownloadContract.DownloadView callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter must be injected before the first resume, or this call dereferences null.
        presenter.refreshCredits();
    }

    public abstract void updateDownloadProgress(int selectedCount, int price, CharSequence dialogHint, String discountStr, int totalCount, int leftCount, int balance, long chapterId, long remainCredits);

    protected abstract void handlePurchaseResult(PurchaseResult result);

}
