/*
 * Controller interface for the reader exit dialog that adds preparation, balance, recharge and
 * re-show operations to the click callbacks; ExitDialog accepts it as its listener.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.reader.model.Book2;

public interface ExitDialogView extends ExitDialogListener {
    void prepareDialog();

    void setBook(Book2 book);

    void setBalanceEnough(boolean enough);

    void enableRechargeWindow();

    void onChargeFinished(boolean success);

    void reshowDialog();

    void reportBalanceCheck(boolean enough);

    boolean checkAndShow();
}
