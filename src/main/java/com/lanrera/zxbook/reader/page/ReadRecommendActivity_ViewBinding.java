/*
 * Wires the views of a ReadRecommendActivity layout into that activity's fields and routes clicks
 * on three of them to its onViewClicked method; unbind undoes both. The constructor looks up each
 * id under source and casts it to the field's type, so a missing or mistyped view throws right
 * there with a message naming the field. The three clickable views are also kept in fields of this
 * object, because unbind nulls the target's fields before it detaches their listeners. unbind
 * works once; a second call throws.
 */
package com.lanrera.zxbook.reader.page;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderTopBar;

public class ReadRecommendActivity_ViewBinding implements Unbinder {
  private ReadRecommendActivity target;

  /**
   * Held here so unbind can still reach the view after target.mTvToShelf has been nulled.
   */
  private View viewToBookShelf;

  private View viewRecommendMore;

  private View viewRecommendArrowRight;

  public ReadRecommendActivity_ViewBinding(final ReadRecommendActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", ReaderTopBar.class);
    target.mTvMainInfo = Utils.findRequiredViewAsType(source, R.id.tv_main_info, "field 'mTvMainInfo'", TextView.class);
    target.mTvSubInfo = Utils.findRequiredViewAsType(source, R.id.tv_sub_info, "field 'mTvSubInfo'", TextView.class);
    target.mLlInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'mLlInfo'", LinearLayout.class);
    target.mTvShelf = Utils.findRequiredViewAsType(source, R.id.tv_shelf, "field 'mTvShelf'", TextView.class);
    // findRequiredView plus castView, rather than findRequiredViewAsType, keeps the plain View for
    // the listener; the description names both field and method so a lookup failure points at
    // both.
    view = Utils.findRequiredView(source, R.id.tv_to_book_shelf, "field 'mTvToShelf' and method 'onViewClicked'");
    target.mTvToShelf = Utils.castView(view, R.id.tv_to_book_shelf, "field 'mTvToShelf'", TextView.class);
    viewToBookShelf = view;
    // DebouncingOnClickListener swallows repeat clicks in quick succession; all three listeners
    // call the same onViewClicked, which must tell them apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mListviewShelf = Utils.findRequiredViewAsType(source, R.id.listview_shelf, "field 'mListviewShelf'", RecyclerView.class);
    target.mTvRecommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'mTvRecommend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_recommend_more, "field 'mTvRecommendMore' and method 'onViewClicked'");
    target.mTvRecommendMore = Utils.castView(view, R.id.tv_recommend_more, "field 'mTvRecommendMore'", TextView.class);
    viewRecommendMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_recommend_arrow_right, "field 'mIvRecommendArrowRight' and method 'onViewClicked'");
    target.mIvRecommendArrowRight = Utils.castView(view, R.id.iv_recommend_arrow_right, "field 'mIvRecommendArrowRight'", ImageView.class);
    viewRecommendArrowRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mListviewRecommend = Utils.findRequiredViewAsType(source, R.id.listview_recommend, "field 'mListviewRecommend'", RecyclerView.class);
    target.mLlRecommendBook = Utils.findRequiredViewAsType(source, R.id.ll_recommend_book, "field 'mLlRecommendBook'", LinearLayout.class);
    target.mLlShelfBook = Utils.findRequiredViewAsType(source, R.id.ll_shelf_book, "field 'mLlShelfBook'", LinearLayout.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    // Kept as a plain View, so no cast or type check is made for this id or the next one.
    target.mTopDivider = Utils.findRequiredView(source, R.id.top_divider, "field 'mTopDivider'");
    target.mGoBookStore = Utils.findRequiredView(source, R.id.go_bookstore, "field 'mGoBookStore'");
    target.mIvBookStatus = Utils.findRequiredViewAsType(source, R.id.iv_book_status, "field 'mIvBookStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    ReadRecommendActivity target = this.target;
    // this.target is cleared right after the check so a repeated unbind hits this exception
    // instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTvMainInfo = null;
    target.mTvSubInfo = null;
    target.mLlInfo = null;
    target.mTvShelf = null;
    target.mTvToShelf = null;
    target.mListviewShelf = null;
    target.mTvRecommend = null;
    target.mTvRecommendMore = null;
    target.mIvRecommendArrowRight = null;
    target.mListviewRecommend = null;
    target.mLlRecommendBook = null;
    target.mLlShelfBook = null;
    target.mLlRoot = null;
    target.mTopDivider = null;
    target.mGoBookStore = null;
    target.mIvBookStatus = null;

    // Removing the listeners lets go of the anonymous classes that hold target.
    viewToBookShelf.setOnClickListener(null);
    viewToBookShelf = null;
    viewRecommendMore.setOnClickListener(null);
    viewRecommendMore = null;
    viewRecommendArrowRight.setOnClickListener(null);
    viewRecommendArrowRight = null;
  }
}
