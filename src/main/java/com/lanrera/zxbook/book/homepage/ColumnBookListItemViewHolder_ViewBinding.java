/*
 * Binds the holder's seven view fields by looking up each id in the source view with its expected
 * type, and sets them back to null on unbind.
 */
package com.lanrera.zxbook.book.homepage;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StrokeImageView;

public class ColumnBookListItemViewHolder_ViewBinding implements Unbinder {
  private ColumnBookListItemViewHolder target;

  public ColumnBookListItemViewHolder_ViewBinding(ColumnBookListItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if an id is missing or the view
    // has another type, so the layout must hold all seven views.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", StrokeImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'tvMark'", TextView.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tvTag'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
  }

  @Override
  public void unbind() {
    ColumnBookListItemViewHolder target = this.target;
    // A second unbind throws because target is nulled on the first call. The fields are cleared
    // after that, so the holder keeps no references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.tvName = null;
    target.tvAuthor = null;
    target.tvDesc = null;
    target.tvMark = null;
    target.tvTag = null;
    target.tvCategory = null;
  }
}
