/*
 * Finds the sixteen views of FolderBookView's four cover slots in the given layout root and stores
 * them in the view's fields, and unbind nulls those fields again. FolderBookView calls
 * ButterKnife.bind(this) right after inflating its layout, which creates this binding with the
 * view itself as both target and source.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class FolderBookView_ViewBinding implements Unbinder {
  private FolderBookView target;

  /**
   * Each lookup throws if its id is absent from source or the view there has a different class, so
   * a layout missing any part of a slot fails at construction instead of inside bindFolder.
   */
  public FolderBookView_ViewBinding(FolderBookView target, View source) {
    this.target = target;

    // The string argument only names the field in the error message.
    target.tvLocalFirst = Utils.findRequiredViewAsType(source, R.id.tv_local_first, "field 'tvLocalFirst'", TextView.class);
    target.tvCoverNameFirst = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_first, "field 'tvCoverNameFirst'", TextView.class);
    target.flFirst = Utils.findRequiredViewAsType(source, R.id.fl_first, "field 'flFirst'", FrameLayout.class);
    target.mBookViewFirst = Utils.findRequiredViewAsType(source, R.id.book_view_first, "field 'mBookViewFirst'", BookView.class);
    target.tvLocalSecond = Utils.findRequiredViewAsType(source, R.id.tv_local_second, "field 'tvLocalSecond'", TextView.class);
    target.tvCoverNameSecond = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_second, "field 'tvCoverNameSecond'", TextView.class);
    target.flSecond = Utils.findRequiredViewAsType(source, R.id.fl_second, "field 'flSecond'", FrameLayout.class);
    target.mBookViewSecond = Utils.findRequiredViewAsType(source, R.id.book_view_second, "field 'mBookViewSecond'", BookView.class);
    target.tvLocalThird = Utils.findRequiredViewAsType(source, R.id.tv_local_third, "field 'tvLocalThird'", TextView.class);
    target.tvCoverNameThird = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_third, "field 'tvCoverNameThird'", TextView.class);
    target.flThird = Utils.findRequiredViewAsType(source, R.id.fl_third, "field 'flThird'", FrameLayout.class);
    target.mBookViewThird = Utils.findRequiredViewAsType(source, R.id.book_view_third, "field 'mBookViewThird'", BookView.class);
    target.tvLocalFourth = Utils.findRequiredViewAsType(source, R.id.tv_local_fourth, "field 'tvLocalFourth'", TextView.class);
    target.tvCoverNameFourth = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_fourth, "field 'tvCoverNameFourth'", TextView.class);
    target.flFourth = Utils.findRequiredViewAsType(source, R.id.fl_fourth, "field 'flFourth'", FrameLayout.class);
    target.mBookViewFourth = Utils.findRequiredViewAsType(source, R.id.book_view_fourth, "field 'mBookViewFourth'", BookView.class);
  }

  @Override
  public void unbind() {
    // A second unbind fails with IllegalStateException because the first one cleared target.
    FolderBookView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners were set, so nulling the fields is the whole teardown; bindFolder must not be
    // called after this, since the fields it uses are then null.
    target.tvLocalFirst = null;
    target.tvCoverNameFirst = null;
    target.flFirst = null;
    target.mBookViewFirst = null;
    target.tvLocalSecond = null;
    target.tvCoverNameSecond = null;
    target.flSecond = null;
    target.mBookViewSecond = null;
    target.tvLocalThird = null;
    target.tvCoverNameThird = null;
    target.flThird = null;
    target.mBookViewThird = null;
    target.tvLocalFourth = null;
    target.tvCoverNameFourth = null;
    target.flFourth = null;
    target.mBookViewFourth = null;
  }
}
