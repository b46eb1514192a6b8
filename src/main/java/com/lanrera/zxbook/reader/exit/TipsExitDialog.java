/*
 * Binds the tips variant of the exit dialog. After the base view binding it sets the poster,
 * background, title and summary from the dialog info, and passes clicks on the action button to
 * the listener's onTipsClick. NEW_USER_GIFT dialogs get a larger title. onButtonClick returns true
 * only for the action button and leaves other ids unhandled.
 */
package com.lanrera.zxbook.reader.exit;

import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.R;

public class TipsExitDialog extends ExitViewBase implements View.OnClickListener {
    ImageView poster;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        poster = view.findViewById(R.id.iv_poster);
        if (dialogInfo.mType == ExitDialog.Type.NEW_USER_GIFT) {
            titleView.setTextSize(30);
        }
        bindBackground(view);
        titleView.setText(dialogInfo.mTitle);
        summaryView.setText(dialogInfo.mSummary);
    }

    private void bindBackground(View root) {
        Object type = dialogInfo.mType;
        // mType is checked before the cast; a value that is not an ExitDialog.Type leaves the
        // background and poster unchanged.
        if (type instanceof ExitDialog.Type) {
            ExitDialog.Type realType = (ExitDialog.Type) type;
            root.setBackground(realType.getDrawable());
            poster.setImageResource(realType.mResPoster);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.zx_dialog_reader_exit_tips;
    }

    @Override
    protected boolean onButtonClick(View v, ExitDialogListener listener) {
        int id = v.getId();
        if (id == R.id.btn_action) {
            listener.onTipsClick(dialogInfo);
            return true;
        }
        return false;
    }
}
