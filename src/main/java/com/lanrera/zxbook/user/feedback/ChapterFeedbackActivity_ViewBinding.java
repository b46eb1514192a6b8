/*
 * Assigns ChapterFeedbackActivity's four @BindView fields from a source view, looking each one up
 * by id, and sets them back to null on unbind.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ChapterFeedbackActivity_ViewBinding implements Unbinder {
  private ChapterFeedbackActivity target;

  public ChapterFeedbackActivity_ViewBinding(ChapterFeedbackActivity target, View source) {
    this.target = target;

    // Butterknife's Utils fails with an exception that names the field when the id is absent or
    // the view has another type.
    target.chapterFeedbackOptions = Utils.findRequiredViewAsType(source, R.id.chapter_feedback_options, "field 'chapterFeedbackOptions'", RecyclerView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_feedback_input, "field 'etInput'", EditText.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    // This lookup is a plain View, so only the presence of the id is checked.
    target.viewPopContent = Utils.findRequiredView(source, R.id.pop_content, "field 'viewPopContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterFeedbackActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chapterFeedbackOptions = null;
    target.etInput = null;
    target.btnConfirm = null;
    target.viewPopContent = null;
  }
}
