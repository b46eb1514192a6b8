/*
 * Shared base for exit dialog content: bindView looks up the close icon, action button, title and
 * summary by fixed ids and registers click handling on the close icon and action button. onClick
 * is final and asks the subclass first through onButtonClick; a close click the subclass leaves
 * unhandled dismisses the dialog through the listener.
 */
package com.lanrera.zxbook.reader.exit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;

public abstract class ExitViewBase implements View.OnClickListener,ExitView{
    ExitDialogListener listener;
    DialogInfo dialogInfo;

    ImageView closeIcon;
    Button actionButton;
    TextView titleView;
    TextView summaryView;

    @Override
    public void bindView(View root) {
        closeIcon = root.findViewById(R.id.iv_close);
        actionButton = root.findViewById(R.id.btn_action);
        titleView = root.findViewById(R.id.tv_title);
        summaryView = root.findViewById(R.id.tv_summary);

        // The title and summary are only looked up here; subclasses fill their text after calling
        // super.bindView.
        closeIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    @Override
    public final void onClick(View v) {
        // Without a listener every click is ignored, including close.
        if (listener == null) {
            return;
        }
        int viewId = v.getId();
        // If a subclass returns true for the close icon, the default dismiss is skipped.
        if (!onButtonClick(v, listener)) {
            if (viewId == R.id.iv_close) {
                listener.dismiss();
            }
        }
    }

    //未处理的点击事件返回false
    protected abstract boolean onButtonClick(View v, ExitDialogListener listener);
}
