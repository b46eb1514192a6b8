/*
 * Links the three TextView fields of a ConsumeBillViewHolder to views found by id in its row, and
 * fails at once if any view is missing or is not a TextView. unbind clears the fields and drops
 * the holder reference.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ConsumeBillViewHolder_ViewBinding implements Unbinder {

  private ConsumeBillViewHolder target;

  public ConsumeBillViewHolder_ViewBinding(ConsumeBillViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    ConsumeBillViewHolder target = this.target;
    // Throws on a second unbind, because the first one already set the target to null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvAmount = null;
  }
}
