/*
 * Binds the feedback form's views to UserFeedbackActivity's fields, routes commit clicks to
 * onViewClicked, and clears all of it in unbind. The constructor must run before the activity
 * touches those fields, and unbind may run only once.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class UserFeedbackActivity_ViewBinding implements Unbinder {
  private UserFeedbackActivity target;

  /**
   * Kept so unbind can remove the click listener installed on it.
   */
  private View commitView;

  public UserFeedbackActivity_ViewBinding(final UserFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, so a layout
    // mismatch fails at bind time.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
    target.tvCommit = Utils.castView(view, R.id.tv_commit, "field 'tvCommit'", TextView.class);
    commitView = view;
    // The debouncing listener drops repeat clicks that arrive almost together, so one quick double
    // tap sends a single onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listviewImage = Utils.findRequiredViewAsType(source, R.id.listview_image, "field 'listviewImage'", RecyclerView.class);
    target.etContact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'etContact'", EditText.class);
    target.tvFeedbackHint = Utils.findRequiredViewAsType(source, R.id.feedback_hint, "field 'tvFeedbackHint'", TextView.class);
    target.mCtvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_feedback, "field 'mCtvTitle'", CommonTitleView.class);
  }

  @Override
  public void unbind() {
    UserFeedbackActivity target = this.target;
    // A second unbind throws because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.tvCount = null;
    target.tvCommit = null;
    target.listviewImage = null;
    target.etContact = null;
    target.tvFeedbackHint = null;
    target.mCtvTitle = null;

    commitView.setOnClickListener(null);
    commitView = null;
  }
}
