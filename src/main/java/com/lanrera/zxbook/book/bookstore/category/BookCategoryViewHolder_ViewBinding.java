/*
 * Binds the five card views of BookCategoryViewHolder by id: the name label, two sub-category
 * labels and two cover images. Each lookup goes through findRequiredViewAsType, so a missing view
 * or wrong type fails when the binding is built, and unbind nulls every field.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookCategoryViewHolder_ViewBinding implements Unbinder {
  private BookCategoryViewHolder target;

  /**
   * Keeps the holder so unbind can clear exactly the fields set here.
   */
  public BookCategoryViewHolder_ViewBinding(BookCategoryViewHolder target, View source) {
    this.target = target;

    target.categoryNameTv = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'categoryNameTv'", TextView.class);
    target.subCategory1Tv = Utils.findRequiredViewAsType(source, R.id.tv_sub_category_1, "field 'subCategory1Tv'", TextView.class);
    target.subCategory2Tv = Utils.findRequiredViewAsType(source, R.id.tv_sub_category_2, "field 'subCategory2Tv'", TextView.class);
    target.ivFirstBook = Utils.findRequiredViewAsType(source, R.id.iv_book_first, "field 'ivFirstBook'", ImageView.class);
    target.ivSecondBook = Utils.findRequiredViewAsType(source, R.id.iv_book_second, "field 'ivSecondBook'", ImageView.class);
  }

  @Override
  public void unbind() {
    BookCategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of clearing twice.
    this.target = null;

    target.categoryNameTv = null;
    target.subCategory1Tv = null;
    target.subCategory2Tv = null;
    target.ivFirstBook = null;
    target.ivSecondBook = null;
  }
}
