/*
 * Generated binding for SuggestViewHolder. The constructor assigns the tv_name TextView from the
 * source view, and unbind nulls it and drops the holder reference.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SuggestViewHolder_ViewBinding implements Unbinder {
  private SuggestViewHolder target;

  public SuggestViewHolder_ViewBinding(SuggestViewHolder target, View source) {
    this.target = target;

    // Throws if tv_name is missing or has the wrong type, and reports the field name.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    SuggestViewHolder target = this.target;
    // A repeated unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
