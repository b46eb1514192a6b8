/*
 * Looks up R.id.tv_title and R.id.btn_switch in the row view and stores them in the holder's title
 * and Switch fields. findRequiredViewAsType throws if either view is missing or is not the
 * expected type. unbind nulls both fields after first dropping the target, so calling it a second
 * time throws IllegalStateException.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SwitchViewHolder_ViewBinding implements Unbinder {
    private SwitchViewHolder target;

    public SwitchViewHolder_ViewBinding(SwitchViewHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", Switch.class);
    }

    @Override
    public void unbind() {
        SwitchViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.btnSwitch = null;
    }
}
