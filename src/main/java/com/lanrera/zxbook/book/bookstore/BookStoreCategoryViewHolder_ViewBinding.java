/*
 * Looks up BookStoreCategoryViewHolder's two view fields by id in the source view and clears them
 * on unbind. findRequiredViewAsType fails when a view is missing or has another type.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreCategoryViewHolder_ViewBinding implements Unbinder {
  private BookStoreCategoryViewHolder target;

  public BookStoreCategoryViewHolder_ViewBinding(BookStoreCategoryViewHolder target, View source) {
    this.target = target;

    target.ivCategory = Utils.findRequiredViewAsType(source, R.id.iv_category, "field 'ivCategory'", StrokeImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BookStoreCategoryViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCategory = null;
    target.tvTitle = null;
  }
}
