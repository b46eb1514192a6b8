/*
 * Wires AutoBuyViewHolder's title and switch fields to views found by ID in the row, and fails at
 * construction if either is missing or of the wrong type. unbind nulls both fields and throws
 * IllegalStateException if called twice.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AutoBuyViewHolder_ViewBinding implements Unbinder {
  private AutoBuyViewHolder target;

  public AutoBuyViewHolder_ViewBinding(AutoBuyViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", ImageView.class);
  }

  @Override
  public void unbind() {
    AutoBuyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnSwitch = null;
  }
}
