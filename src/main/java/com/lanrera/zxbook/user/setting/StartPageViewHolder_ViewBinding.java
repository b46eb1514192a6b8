/*
 * Fills the holder's two TextView fields from R.id.tv_title and R.id.tv_selected in the row view.
 * findRequiredViewAsType throws if either view is missing or has another type, and unbind sets
 * both fields back to null. The target reference is cleared before the fields, so unbind works
 * only once and a second call throws IllegalStateException.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class StartPageViewHolder_ViewBinding implements Unbinder {
    private StartPageViewHolder target;

    public StartPageViewHolder_ViewBinding(StartPageViewHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
    }

    @Override
    public void unbind() {
        StartPageViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvSelected = null;
    }
}
