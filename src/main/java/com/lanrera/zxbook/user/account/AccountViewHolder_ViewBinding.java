/*
 * Connects AccountViewHolder's view fields to views found by id in the given source view, failing
 * through Utils when a required id is missing, and clears them again in unbind. unbind works once;
 * a second call throws because target has already been nulled.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AccountViewHolder_ViewBinding implements Unbinder {
    private AccountViewHolder target;

    public AccountViewHolder_ViewBinding(AccountViewHolder target, View source) {
        this.target = target;

        // The ImageView and TextView fields are fetched with a type check; divider and redPoint
        // are plain Views, so they need no cast.
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.redPoint = Utils.findRequiredView(source, R.id.red_point, "field 'redPoint'");
    }

    @Override
    public void unbind() {
        AccountViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before the fields is what lets a repeated unbind be detected.
        this.target = null;

        target.ivIcon = null;
        target.tvTitle = null;
        target.tvHint = null;
        target.tvLabel = null;
        target.tvTip = null;
        target.divider = null;
        target.redPoint = null;
    }
}
