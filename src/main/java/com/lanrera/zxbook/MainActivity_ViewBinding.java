/*
 * Binds MainActivity's views in ButterKnife's generated form. The constructor looks up each
 * required view in source, assigns it to the activity's fields, and routes the two guide close
 * buttons to onViewClicked through debouncing click listeners. unbind reverses this by nulling the
 * fields and detaching both listeners. It can run only once: a second call finds activity null and
 * throws.
 */
package com.lanrera.zxbook;

import android.view.View;
import android.widget.Chronometer;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity activity;

  /**
   * Kept so that unbind can detach the close button listeners.
   */
  private View bottomGuideCloseView;

  private View topGuideCloseView;

  public MainActivity_ViewBinding(final MainActivity activity, View source) {
    this.activity = activity;

    // findRequiredView throws when the id is absent, so the layout must contain every bound view.
    activity.mBottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'mBottomView'");
    activity.mTvFeedbackTip = Utils.findRequiredViewAsType(source, R.id.tv_feedback_tip, "field 'mTvFeedbackTip'", Chronometer.class);
    activity.mBookshelfTopGuide = Utils.findRequiredView(source, R.id.ll_top_guide, "field 'mBookshelfTopGuide'");
    activity.mBookshelfBottomGuide = Utils.findRequiredView(source, R.id.ll_bottom_guide, "field 'mBookshelfBottomGuide'");
    View view;
    view = Utils.findRequiredView(source, R.id.iv_bottom_guide_close, "method 'onViewClicked'");
    bottomGuideCloseView = view;
    // DebouncingOnClickListener drops clicks that follow the previous one too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_top_guide_close, "method 'onViewClicked'");
    topGuideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing activity first is what makes a repeated unbind throw.
    this.activity = null;

    activity.mBottomView = null;
    activity.mTvFeedbackTip = null;
    activity.mBookshelfTopGuide = null;
    activity.mBookshelfBottomGuide = null;

    bottomGuideCloseView.setOnClickListener(null);
    bottomGuideCloseView = null;
    topGuideCloseView.setOnClickListener(null);
    topGuideCloseView = null;
  }
}
