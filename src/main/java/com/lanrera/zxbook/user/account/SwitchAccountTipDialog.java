/*
 * Shows a full-width two-choice tip dialog and reports the tapped choice to an optional
 * LoginCallback. The generated SwitchAccountTipDialog_ViewBinding routes both taps to
 * onViewClicked: "continue" calls onFailed and "bind" calls onCancelled. The dialog never
 * dismisses itself, so the callback decides what happens next.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.DisplayUtil;

public class SwitchAccountTipDialog extends Dialog {
    private LoginCallback listener;
    private Activity activity;

    public SwitchAccountTipDialog(Activity activity) {
        super(activity, R.style.Zx_CommonDialogTheme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the binding looks up tv_continue
        // and tv_bind in it.
        setContentView(R.layout.zx_dialog_switch_account_tip_hw);
        ButterKnife.bind(this);
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The width is set after super.show() and measured from the activity, so the window spans
        // the full screen width.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = DisplayUtil.getScreenWidth(activity);
        window.setAttributes(windowParams);
    }

    @OnClick({R.id.tv_continue, R.id.tv_bind})
    public void onViewClicked(View view) {
        // With no listener set, a tap does nothing and the dialog stays on screen.
        switch (view.getId()){
            case R.id.tv_continue:
                if (listener != null){
                    listener.onFailed();
                }
                break;
            case R.id.tv_bind:
                if (listener != null){
                    listener.onCancelled();
                }
                break;
        }
    }

}
