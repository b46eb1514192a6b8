/*
 * Generated binding for TitleViewHolder. The constructor assigns the title text and the delete
 * icon from the source view, and unbind nulls both fields and drops the holder reference.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class TitleViewHolder_ViewBinding implements Unbinder {
  private TitleViewHolder target;

  public TitleViewHolder_ViewBinding(TitleViewHolder target, View source) {
    this.target = target;

    target.tvHot = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvHot'", TextView.class);
    // Each lookup throws if its id is missing or has the wrong view type, and names the field in
    // the message.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    TitleViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHot = null;
    target.ivDelete = null;
  }
}
