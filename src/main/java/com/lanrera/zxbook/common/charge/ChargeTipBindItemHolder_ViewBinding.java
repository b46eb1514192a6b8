/*
 * Connects the holder's containerTitleAndDesc field to its view and clears it on unbind. It builds
 * on the parent binding, which handles the inherited fields.
 */
package com.lanrera.zxbook.common.charge;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.account.BindAccountActivity$BindAccountItemHolder_ViewBinding;

public class ChargeTipBindItemHolder_ViewBinding extends BindAccountActivity$BindAccountItemHolder_ViewBinding {
  private ChargeTipBindItemHolder target;

  public ChargeTipBindItemHolder_ViewBinding(ChargeTipBindItemHolder target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the layout has no view with this id or if the view is not a
    // ViewGroup.
    target.containerTitleAndDesc = Utils.findRequiredViewAsType(source, R.id.container_title_and_desc, "field 'containerTitleAndDesc'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ChargeTipBindItemHolder target = this.target;
    // Clearing target first means a second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerTitleAndDesc = null;

    // The subclass field is cleared before the parent binding clears the inherited fields.
    super.unbind();
  }
}
