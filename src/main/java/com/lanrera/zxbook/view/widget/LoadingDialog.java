/*
 * A dialog that cannot be cancelled and shows a spinner with an optional message. The LoadingView
 * callbacks map show2 to show and both hide calls to dismiss. This lets the transformer open and
 * close it through that interface alone.
 */
package com.lanrera.zxbook.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;

/**
 * A small blocking dialog with a spinner and a message, shown while a request runs. As a
 * LoadingTransformer.LoadingView it is shown by the transformer's timer and closed with the result.
 */
public class LoadingDialog extends Dialog implements LoadingTransformer.LoadingView {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.Zx_CommonDialogTheme);
        setContentView(R.layout.zx_loading_dialog);
        // Neither back nor a touch outside closes it; only hide, hideOnError or dismiss do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_loading_dialog_msg);
        setMessage(message);
    }

    private void setMessage(CharSequence message) {
        messageView.setText(message);
        // A null or empty message hides the text line and leaves only the spinner.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void showMessage(String message) {
        setMessage(message);
        // On a dialog that is already showing, this only swaps the text.
        show();
    }

    public void showMessage(int resId) {
        showMessage(getContext().getString(resId));
    }

    @Override
    public void show2() {
        show();
    }

    @Override
    public void hide() {
        // Overrides Dialog.hide with dismiss, so the window is removed rather than just hidden.
        dismiss();
    }

    @Override
    public void hideOnError() {
        dismiss();
    }
}
