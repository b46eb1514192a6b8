/*
 * Fills the holder's view fields from the inflated row by id, and clears them again on unbind.
 */
package com.lanrera.zxbook.common.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * View binding of BindAccountActivity.BindAccountItemHolder (ButterKnife looks it up by the
 * nested class's binary name).
 */
public class BindAccountActivity$BindAccountItemHolder_ViewBinding implements Unbinder {
  private BindAccountActivity.BindAccountItemHolder target;

  public BindAccountActivity$BindAccountItemHolder_ViewBinding(BindAccountActivity.BindAccountItemHolder target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing from the row, naming the quoted field in
    // the message. A layout change that drops an id therefore fails at bind time rather than
    // later.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvSwitchAuth = Utils.findRequiredViewAsType(source, R.id.tv_switch_auth, "field 'tvSwitchAuth'", TextView.class);
  }

  @Override
  public void unbind() {
    BindAccountActivity.BindAccountItemHolder target = this.target;
    // A second unbind finds target already null and throws; target is cleared before the fields,
    // so this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvSwitchAuth = null;
  }
}
