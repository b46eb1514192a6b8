/*
 * Checks whether a book's charge data maps to a known book type. When it does not, it shows a
 * reusable dialog telling the user this client version cannot read the book and asking them to
 * upgrade. The dialog is built on first use and released by dismissDialog.
 */
package com.lanrera.zxbook.book.detail;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.view.widget.CommonDialog;

class ChargeDialogHelper {

    private CommonDialog dialog;

    public boolean checkReadable(Activity activity, BookDetailChargeBean mChargeBean) {
        // A null bean counts as unreadable and also triggers the dialog.
        boolean canRead = mChargeBean != null && BookType.getBookTypeNoDefault(mChargeBean) != null;
        if (!canRead) {
            showUnsupportedDialog(activity);
        }
        return canRead;
    }

    private void showUnsupportedDialog(Activity activity) {
        // Once built, the dialog is reused, so the activity passed on later calls is ignored.
        if (dialog == null) {
            dialog = new CommonDialog.CommonDialogBuilder(activity)
                    .setCancelable(true)
                    .setPositiveText("确定")
                    .setMessage("客户端版本不支持阅读本书，请升级客户端")
                    .setButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            }
                        }
                    }).create();
        }
        dialog.show();
    }

    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The field is cleared even when there was nothing to dismiss, so the next check builds a
        // fresh dialog.
        dialog = null;
    }
}
