/*
 * Looks up the arrow, title and description views by id when it is constructed, and sets all three
 * fields to null on unbind. The constructor throws if any of the three views is absent or has an
 * unexpected type.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class TwoRowItemViewHolder_ViewBinding implements Unbinder {
  private TwoRowItemViewHolder target;

  public TwoRowItemViewHolder_ViewBinding(TwoRowItemViewHolder target, View source) {
    this.target = target;

    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    TwoRowItemViewHolder target = this.target;
    // Once target is null, a repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivNext = null;
    target.tvTitle = null;
    target.tvDesc = null;
  }
}
