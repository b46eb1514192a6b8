/*
 * Builds the consent dialog and turns its two text buttons into agree and refuse clicks for a
 * single listener.
 */
package com.lanrera.zxbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * The consent dialog shown before first use: the user agreement and privacy notice with agree and
 * refuse buttons. The click listener gets BUTTON_POSITIVE for agree and BUTTON_NEGATIVE for refuse;
 * the dialog can't be dismissed any other way.
 */
public class AgreementDialog extends Dialog {
    private DialogInterface.OnClickListener listener;

    public AgreementDialog(Activity activity) {
        super(activity, R.style.Zx_CommonDialogTheme);
        setContentView(R.layout.zx_dialog_agreement);
        // Both the back key and touches outside the dialog are ignored, so the only way out is a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_agreement_agree).setOnClickListener(v -> onClick(BUTTON_POSITIVE));
        findViewById(R.id.tv_agreement_refuse).setOnClickListener(v -> onClick(BUTTON_NEGATIVE));
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * With a listener set, the dialog stays open until the listener dismisses it; without one,
     * either button only closes it.
     */
    private void onClick(int which) {
        if (listener != null) {
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }
}
