/*
 * Dialog fragment whose content is picked from the DialogInfo type: poster types get a
 * TipsExitDialog, CHARGE_RECOMMEND gets a RechargeWelfareView. newInstance serializes the info
 * into the arguments and shows the dialog; onCreate reads it back, builds the content view and
 * gives it the listener and info; onCreateView inflates that view's layout and onViewCreated binds
 * it. A missing Bundle, info or type dismisses the dialog, leaving no content.
 */
package com.lanrera.zxbook.reader.exit;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class ExitDialog extends FixedDialogFragment {

    ExitView view;
    private DialogInfo info;
    private ExitDialogView listener;

    static ExitDialog newInstance(FragmentManager fragmentManager, DialogInfo info) {
        ExitDialog exitDialog = new ExitDialog();
        Bundle args = new Bundle();
        args.putSerializable("dialog_info", info);
        exitDialog.setArguments(args);
        exitDialog.show(fragmentManager, "reader_exit_dialog");
        return exitDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Zx_AppTheme_Dialog_ReaderExitDialog);

        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return;
        }
        info = (DialogInfo) arguments.getSerializable("dialog_info");
        if (info == null) {
            dismiss();
            return;
        }
        // With a null type, view stays null, so the dialog is dismissed without content.
        if(info.mType == null) {
            dismiss();
            return;
        }
        if (info.mType.isTips()) {
            view = new TipsExitDialog();
        } else {
            view = new RechargeWelfareView();
        }
        // The listener is copied into the content view only here, so setListener has to be called
        // before onCreate runs to take effect.
        view.setListener(listener);
        view.setDialogInfo(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view here means onViewCreated is not called, which keeps bindView from
        // running on a null content view.
        if (view == null) {
            return null;
        }
        return inflater.inflate(view.getLayoutId(), container);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        view.bindView(contentView);
    }

    public void setListener(ExitDialogView listener) {
        this.listener = listener;
    }

    /**
     * Dialog types, each with a poster drawable and gradient colors; a poster id of 0 marks the
     * non-tips type.
     */
    public enum Type {
        FREE_LIST(R.drawable.zx_poster_free, 0xFF579EFF, 0xFF005AEA),
        NEW_USER_GIFT(R.drawable.zx_poster_new_user, 0xFFFF7389, 0xFFFF2761),
        WELFARE(R.drawable.zx_poster_welfare, 0xFFFF7453,
                ResourceUtil.getColor2(R.color.zx_color_red_100)),
        CHARGE_RECOMMEND(0, 0, 0);
        int[] colors;
        GradientDrawable mDrawable;
        int mResPoster;

        Type(int resPoster, int... colors) {
            mResPoster = resPoster;
            this.colors = colors;
        }

        /**
         * Maps server window types 1, 11, 8 and 10 to constants; any other value gives null, which
         * DialogInfo keeps and ExitDialog dismisses on.
         */
        public static Type getDialogType(int windowType) {
            switch (windowType) {
                case 1:
                    return NEW_USER_GIFT;
                case 11:
                    return WELFARE;
                case 8:
                    return CHARGE_RECOMMEND;
                case 10:
                    return FREE_LIST;
                default:
                    return null;
            }
        }

        /**
         * The gradient is built once per constant and then cached, so every dialog of a type
         * shares the same Drawable instance.
         */
        public Drawable getDrawable() {
            if (mDrawable == null) {
                mDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                mDrawable.setCornerRadius(ResourceUtil.getDimension2(R.dimen.zx_distance_50));
                mDrawable.setDither(true);
            }
            return mDrawable;
        }

        public boolean isTips() {
            return mResPoster != 0;
        }
    }
}
