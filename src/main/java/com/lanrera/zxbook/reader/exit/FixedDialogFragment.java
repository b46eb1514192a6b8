/*
 * DialogFragment whose show and dismiss tolerate a saved fragment manager state: show skips when
 * state is saved and otherwise commits allowing state loss with exceptions logged, while dismiss
 * always uses dismissAllowingStateLoss.
 */
package com.lanrera.zxbook.reader.exit;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrera.android.logger.Logger;

public class FixedDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        // Once state is saved the dialog is dropped, not queued, and the caller still gets the
        // fragment back from newInstance.
        if (manager.isStateSaved()) {
            Logger.d("FixedDialogFragment", "show: isStateSaved = true");
            return;
        }

        FragmentTransaction transaction;
        try {
            transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // Allowing state loss avoids a crash after onSaveInstanceState, but the added dialog
            // may be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.w("FixedDialogFragment", "show error" + e);
        }
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
