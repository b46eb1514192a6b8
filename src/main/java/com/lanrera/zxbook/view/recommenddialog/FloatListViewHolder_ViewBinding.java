/*
 * Fills the three view fields of a FloatListViewHolder from the row view and clears them on
 * unbind. This is the binding class ButterKnife.bind uses for that holder.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class FloatListViewHolder_ViewBinding implements Unbinder {
  private FloatListViewHolder target;

  public FloatListViewHolder_ViewBinding(FloatListViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or has another view type.
    // The quoted field name appears in the error message.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  public void unbind() {
    FloatListViewHolder target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.tvName = null;
    target.tvSelected = null;
  }
}
