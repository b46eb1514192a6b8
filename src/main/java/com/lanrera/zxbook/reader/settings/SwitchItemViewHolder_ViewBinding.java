/*
 * Fills the holder's switch and title fields by id when it is constructed, and sets them to null
 * on unbind. The lookup throws if either view is missing from the layout or has the wrong type.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SwitchItemViewHolder_ViewBinding implements Unbinder {
  private SwitchItemViewHolder target;

  public SwitchItemViewHolder_ViewBinding(SwitchItemViewHolder target, View source) {
    this.target = target;

    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", Switch.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SwitchItemViewHolder target = this.target;
    // target is cleared on the first unbind, so a second unbind is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.tvTitle = null;
  }
}
