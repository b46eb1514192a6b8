/*
 * Looks up BookStoreEntryViewHolder's name view by id in the source view and clears it on unbind.
 * A missing view, or one of another type, fails the lookup.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookStoreEntryViewHolder_ViewBinding implements Unbinder {
  private BookStoreEntryViewHolder target;

  public BookStoreEntryViewHolder_ViewBinding(BookStoreEntryViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    BookStoreEntryViewHolder target = this.target;
    // Clearing target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
