/*
 * Fills the holder's two view fields by id when it is constructed, and clears them on unbind. The
 * lookup fails if either view is missing from the layout or has the wrong type.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SelectItemViewHolder_ViewBinding implements Unbinder {
  private SelectItemViewHolder target;

  public SelectItemViewHolder_ViewBinding(SelectItemViewHolder target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    SelectItemViewHolder target = this.target;
    // target is set to null on the first unbind, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.ivSelected = null;
  }
}
