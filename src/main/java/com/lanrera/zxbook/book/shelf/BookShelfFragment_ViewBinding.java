/*
 * Finds the book shelf fragment's views in an inflated layout, stores them in the fragment's
 * fields, and wires eight clickable views so that each click calls the fragment's onViewClicked
 * with the clicked view. The constructor does every lookup at once, and unbind later nulls those
 * fields and detaches the listeners. The fragment can use these fields only between construction
 * and unbind, and each binding can be unbound only once.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.shelf.recommend.RecommendLayout;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class BookShelfFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks a binding that has already been
   * unbound.
   */
  private BookShelfFragment target;

  /**
   * The clickable views are kept here, apart from the fragment's fields, so unbind can still
   * remove their listeners after nulling those fields; pickBookView has no fragment field at all.
   */
  private View adView;

  private View userView;

  private View searchInputView;

  private View searchIconView;

  private View searchWhiteIconView;

  private View moreIconView;

  private View moreWhiteIconView;

  private View pickBookView;

  /**
   * source is the inflated root to search; each required lookup throws an exception naming the
   * field or method if its id is missing, and the typed lookups also throw if the view found has a
   * different class.
   */
  public BookShelfFragment_ViewBinding(final BookShelfFragment target, View source) {
    this.target = target;

    target.mListview = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListview'", RecyclerView.class);
    target.mLlTopBar = Utils.findRequiredView(source, R.id.top_bar, "field 'mLlTopBar'");
    target.mTopbarBackground = Utils.findRequiredView(source, R.id.top_bar_background, "field 'mTopbarBackground'");
    target.mStatusBarMask = Utils.findRequiredView(source, R.id.status_bar_mask, "field 'mStatusBarMask'");
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    target.mFlRecommend = Utils.findRequiredViewAsType(source, R.id.shadow_layout_recommend, "field 'mFlRecommend'", ViewGroup.class);
    View view;
    // Views that carry both a field and a click method are found once and then cast, so any error
    // message names both uses.
    view = Utils.findRequiredView(source, R.id.iv_ad, "field 'mIvAd' and method 'onViewClicked'");
    target.mIvAd = Utils.castView(view, R.id.iv_ad, "field 'mIvAd'", ImageView.class);
    adView = view;
    // The debouncing listener drops a click that follows another before the main thread has
    // re-enabled clicks, which keeps a double tap from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight listeners call the same method, so onViewClicked must tell the views apart,
        // for example by v.getId().
        target.onViewClicked(v);
      }
    });
    target.mTopBarRedPoint = Utils.findRequiredView(source, R.id.red_point, "field 'mTopBarRedPoint'");
    target.mFlUser = Utils.findRequiredViewAsType(source, R.id.fl_user, "field 'mFlUser'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_user, "field 'mTopbarIvUser' and method 'onViewClicked'");
    target.mTopbarIvUser = Utils.castView(view, R.id.iv_user, "field 'mTopbarIvUser'", ImageView.class);
    userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTopbarViewMask = Utils.findRequiredView(source, R.id.view_mask, "field 'mTopbarViewMask'");
    view = Utils.findRequiredView(source, R.id.search_input, "field 'mTopbarSearchInput' and method 'onViewClicked'");
    target.mTopbarSearchInput = Utils.castView(view, R.id.search_input, "field 'mTopbarSearchInput'", TextView.class);
    searchInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'mTopbarIvSearch' and method 'onViewClicked'");
    target.mTopbarIvSearch = Utils.castView(view, R.id.iv_search, "field 'mTopbarIvSearch'", ImageView.class);
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_white, "field 'mTopbarIvSearchWhite' and method 'onViewClicked'");
    target.mTopbarIvSearchWhite = Utils.castView(view, R.id.iv_search_white, "field 'mTopbarIvSearchWhite'", ImageView.class);
    searchWhiteIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'mTopbarIvMore' and method 'onViewClicked'");
    target.mTopbarIvMore = Utils.castView(view, R.id.iv_more, "field 'mTopbarIvMore'", ImageView.class);
    moreIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more_white, "field 'mTopbarIvMoreWhite' and method 'onViewClicked'");
    target.mTopbarIvMoreWhite = Utils.castView(view, R.id.iv_more_white, "field 'mTopbarIvMoreWhite'", ImageView.class);
    moreWhiteIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRecommendLayout = Utils.findRequiredViewAsType(source, R.id.recommend_layout, "field 'mRecommendLayout'", RecommendLayout.class);
    target.mCoordinatorLayoutRoot = Utils.findRequiredViewAsType(source, R.id.coordinator_root, "field 'mCoordinatorLayoutRoot'", CoordinatorLayout.class);
    target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
    target.mViewStubSignLayout = Utils.findRequiredViewAsType(source, R.id.vs_sign_layout, "field 'mViewStubSignLayout'", ViewStub.class);
    // This view needs only a listener and the fragment keeps no field for it, so this class holds
    // the only reference used to detach it.
    view = Utils.findRequiredView(source, R.id.tv_pick_book, "method 'onViewClicked'");
    pickBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BookShelfFragment target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any field is touched, so this binding counts as unbound from this point on.
    this.target = null;

    // Nulling the fields lets the views be collected while the fragment object lives on; the
    // fragment must not read them after this.
    target.mListview = null;
    target.mLlTopBar = null;
    target.mTopbarBackground = null;
    target.mStatusBarMask = null;
    target.mStateLayout = null;
    target.mFlRecommend = null;
    target.mIvAd = null;
    target.mTopBarRedPoint = null;
    target.mFlUser = null;
    target.mTopbarIvUser = null;
    target.mTopbarViewMask = null;
    target.mTopbarSearchInput = null;
    target.mTopbarIvSearch = null;
    target.mTopbarIvSearchWhite = null;
    target.mTopbarIvMore = null;
    target.mTopbarIvMoreWhite = null;
    target.mRefreshLayout = null;
    target.mRecommendLayout = null;
    target.mCoordinatorLayoutRoot = null;
    target.mLlEmpty = null;
    target.mViewStubSignLayout = null;

    // Removing each listener drops the view's reference to the anonymous class, which captured the
    // fragment.
    adView.setOnClickListener(null);
    adView = null;
    userView.setOnClickListener(null);
    userView = null;
    searchInputView.setOnClickListener(null);
    searchInputView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
    searchWhiteIconView.setOnClickListener(null);
    searchWhiteIconView = null;
    moreIconView.setOnClickListener(null);
    moreIconView = null;
    moreWhiteIconView.setOnClickListener(null);
    moreWhiteIconView = null;
    pickBookView.setOnClickListener(null);
    pickBookView = null;
  }
}
