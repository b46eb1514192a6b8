/*
 * A dialog with confirm and cancel buttons whose clicks are passed to a DislikeListener.
 */
package com.lanrera.android.ad.base.banner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.ad.base.R;

/**
 * 不喜欢弹窗
 */
public class DislikeDialog extends Dialog {

    private DislikeListener listener;

    public DislikeDialog(Context context) {
        super(context);
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated with no parent and then set as the content. The findViewById
        // calls only work after setContentView; before it they find nothing.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.zx_dislike_dialog, null);
        setContentView(view);
        TextView confirmButton = (TextView) findViewById(R.id.btn_confirm);
        TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setListener can be called after the
                // dialog is shown. With no listener set, the button does nothing.
                if (listener == null) {
                    return;
                }
                listener.onConfirm();
            }
        });
        // Neither handler calls dismiss, so closing the dialog is left to the listener or the
        // caller.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onCancel();
            }
        });
    }


    /**
     * Receives the two button choices from the dialog.
     */
    public interface DislikeListener {

        void onConfirm();

        void onCancel();
    }
}
