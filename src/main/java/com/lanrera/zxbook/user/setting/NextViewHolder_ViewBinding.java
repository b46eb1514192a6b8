/*
 * Finds the row's title view by ID and stores it in NextViewHolder.tvTitle, failing if it is
 * missing or not a TextView. unbind clears it and throws IllegalStateException on a second call.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class NextViewHolder_ViewBinding implements Unbinder {
  private NextViewHolder target;

  public NextViewHolder_ViewBinding(NextViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    NextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
