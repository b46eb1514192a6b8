/*
 * Forwards every ExitDialogView call to whichever implementation is current: a shared do-nothing
 * instance, or one ReaderExitPresenter built eagerly in the constructor. setBook is the only
 * switch. Until it is called with an online book while the redeem flag is on, all calls are
 * swallowed and checkAndShow reports false. A later setBook with any other book switches back to
 * the no-op and leaves the presenter's own state untouched for the next switch.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;

public class ExitPresenterDelegate implements ExitDialogView {

    /**
     * Holds no state, so one static instance serves every delegate.
     */
    private static final NoopExitPresenter NOOP_PRESENTER = new NoopExitPresenter();
    private ReaderExitPresenter presenter;
    private ExitDialogView current;

    public ExitPresenterDelegate(ReaderActivity activity, ReaderPresenter readerPresenter) {
        current = NOOP_PRESENTER;
        presenter = new ReaderExitPresenter(activity, readerPresenter);
    }

    @Override
    public void prepareDialog() {
        current.prepareDialog();
    }

    @Override
    public void enableRechargeWindow() {
        current.enableRechargeWindow();
    }

    @Override
    public void setBalanceEnough(boolean balanceEnough) {
        current.setBalanceEnough(balanceEnough);
    }

    @Override
    public void reshowDialog() {
        current.reshowDialog();
    }

    @Override
    public boolean checkAndShow() {
        return current.checkAndShow();
    }

    @Override
    public void dismiss() {
        current.dismiss();
    }

    @Override
    public void onTipsClick(DialogInfo dialogInfo) {
        current.onTipsClick(dialogInfo);
    }

    @Override
    public void onRechargeClick(DialogInfo dialogInfo, PayType payType) {
        current.onRechargeClick(dialogInfo, payType);
    }

    @Override
    public void onChargeFinished(boolean success) {
        current.onChargeFinished(success);
    }

    @Override
    public void reportBalanceCheck(boolean isEnough) {
        current.reportBalanceCheck(isEnough);
    }

    @Override
    public void setBook(Book2 book) {
        // Re-evaluated on each call: opening a non-online book after an online one reverts to the
        // no-op and does not pass that book to the presenter.
        if (book instanceof BaseOnlineBook && ReaderExitPresenter.isRedeemEnabled()) {
            current = presenter;
            current.setBook(book);
        } else {
            current = NOOP_PRESENTER;
        }
    }

    static class NoopExitPresenter implements ExitDialogView {
        @Override
        public void prepareDialog() {

        }

        @Override
        public void enableRechargeWindow() {

        }

        @Override
        public void setBalanceEnough(boolean balanceEnough) {

        }

        @Override
        public void reshowDialog() {

        }

        /**
         * Returns false so callers see that no exit dialog was shown.
         */
        @Override
        public boolean checkAndShow() {
            return false;
        }

        @Override
        public void dismiss() {

        }

        @Override
        public void onTipsClick(DialogInfo dialogInfo) {

        }

        @Override
        public void onRechargeClick(DialogInfo dialogInfo, PayType payType) {

        }

        @Override
        public void onChargeFinished(boolean success) {

        }

        @Override
        public void reportBalanceCheck(boolean isEnough) {

        }

        @Override
        public void setBook(Book2 book) {

        }
    }
}
