/*
 * Assigns ChapterFeedbackViewHolder's checkbox and text fields from the row view by id, and sets
 * them back to null on unbind.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ChapterFeedbackViewHolder_ViewBinding implements Unbinder {
  private ChapterFeedbackViewHolder target;

  public ChapterFeedbackViewHolder_ViewBinding(ChapterFeedbackViewHolder target, View source) {
    this.target = target;

    // Fails with an exception that names the field when the id is missing or the view is not a
    // CheckBox.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterFeedbackViewHolder target = this.target;
    // Calling unbind twice throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.text = null;
  }
}
