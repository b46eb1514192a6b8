/*
 * Connects the dialog's two clickable views to onViewClicked with debounced click listeners. It
 * keeps both views so that unbind can detach the listeners later.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SwitchAccountTipDialog_ViewBinding implements Unbinder {
    private SwitchAccountTipDialog target;

    private View continueView;
    private View bindView;

    public SwitchAccountTipDialog_ViewBinding(SwitchAccountTipDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if tv_continue is not in the layout; the string names the bound
        // method in that failure message.
        view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onViewClicked'");
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bind, "method 'onViewClicked'");
        bindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a second unbind call throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        continueView.setOnClickListener(null);
        continueView = null;
        bindView.setOnClickListener(null);
        bindView = null;
    }
}
