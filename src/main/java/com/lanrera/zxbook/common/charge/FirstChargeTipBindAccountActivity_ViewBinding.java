/*
 * Connects the activity's close icon field to the view with id iv_close and sets the field back to
 * null on unbind.
 */
package com.lanrera.zxbook.common.charge;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FirstChargeTipBindAccountActivity_ViewBinding implements Unbinder {
  private FirstChargeTipBindAccountActivity target;

  public FirstChargeTipBindAccountActivity_ViewBinding(FirstChargeTipBindAccountActivity target,
      View source) {
    this.target = target;

    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    FirstChargeTipBindAccountActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
  }
}
